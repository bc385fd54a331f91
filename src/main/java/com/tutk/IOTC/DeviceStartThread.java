/*
 * Opens an AV client on one channel of a camera session and retries until it succeeds, hits a
 * final error, or is stopped. Each pass waits for the camera to have a non-negative session id and
 * reports state 1 to both listener lists. It then calls avClientStart2 and reports the outcome: 2
 * after success, 6 for -20016 or -20011, 5 for -20009, and 3 for any other error. Success and
 * those two error cases end the thread; other errors pause up to one second and retry.
 * stopAvClient runs on another thread, clears the running flag and wakes that pause.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

public class DeviceStartThread extends Thread {

    private final String logTag = "IOTCamera_ThreadStartDev";
    private AVChannel avChannel = null;
    private Camera camera = null;
    /**
     * Written by stopAvClient from another thread and read at the top of each loop pass; volatile
     * makes the change visible without locking.
     */
    private volatile boolean running = true;
    /**
     * Guards only the one-second retry pause, so stopAvClient can cut that pause short with
     * notify.
     */
    private Object lock = new Object();

    public DeviceStartThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    /**
     * A non-negative av index means avClientStart2 already succeeded, so that client is stopped;
     * before that, avClientExit is called with the session id and channel instead. The flag is
     * cleared first so the loop starts no new pass once woken.
     */
    public void stopAvClient() {
        running = false;
        if (avChannel.getAVIndex() >= 0) {
            AVAPIs.avClientStop(avChannel.getAVIndex());
            LogUtils.I(logTag, "ThreadStartDev Stop [AVAPIs.avClientStop]-avIndex = " + avChannel.getAVIndex());
        } else {
            AVAPIs.avClientExit(camera.getSID(), avChannel.getChannel());
            LogUtils.I(logTag, "ThreadStartDev Stop [AVAPIs.avClientExit]-sid = " + camera.getSID() + ", avChannel = " + avChannel.getChannel());
        }
        // Wakes the retry pause. The session wait uses the camera's own lock and is not woken
        // here, but it returns within 100 ms and the loop then sees running is false.
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * The thread ends after a success, after error -20016, -20011 or -20009, or once running is
     * false.
     */
    @Override
    public void run() {
        // A null camera or channel ends the thread at once, so no listener hears
        // anything.
        if (camera == null) {
            LogUtils.E(logTag, "===ThreadStartDev mCamera==null exit===");
            return;
        }
        if (avChannel == null) {
            LogUtils.E(logTag, "===ThreadStartDev mAVChannel==null exit===");
            return;
        }

        while (running) {
            // wait until the session has been established
            if (camera.getSID() < 0) {
                try {
                    synchronized (camera.getSessionLock()) {
                        camera.getSessionLock().wait(100);
                    }
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // State 1 goes to every listener on each pass, so a retried connection reports it
            // again before each avClientStart2 call. Listeners are read by index from the live
            // lists, so a change in list size between passes is picked up.
            for (int i=0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++) {
                IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                listener.receiveChannelInfo(camera, avChannel.getChannel(), 1);
            }

           for (int i=0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++) {
               InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
               listener.receiveChannelInfo(camera, avChannel.getChannel(), 1);
            }
            // One-element array used as an output slot for avClientStart2; it stays -1 if the call
            // does not write it.
            int[] servType = new int[1];
            servType[0] = -1;
            int result = AVAPIs.avClientStart2(camera.getSID(), camera.getViewAccount(), camera.getViewPassword(), 30, servType, avChannel.getChannel(), camera.getResend());
            if (result >= 0) {
                LogUtils.I(logTag, "[AVAPIs.avClientStart2]-result = " + result + ", sid = " + camera.getSID()
                        + ", viewAcc = " + camera.getViewAccount() + ", viewPwd = ***"
                        + ", servType = " + servType[0]
                        + ", avChannel = " + avChannel.getChannel() + ", resend = " + camera.getResend()[0]);
                // Storing the index switches stopAvClient from avClientExit to avClientStop.
                avChannel.setAVIndex(result);
                avChannel.setServiceType(servType[0]);
                // Each listener first gets the raw result through debugChannelInfo and then state
                // 2; every outcome below uses the same order.
                for (int i=0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++)
                {
                    IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                    listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                    listener.receiveChannelInfo(camera, avChannel.getChannel(), 2);
                }

                for (int i=0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++)
                {
                    InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                    listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                    listener.receiveChannelInfo(camera, avChannel.getChannel(), 2);
                }
                break;
            } else {
                LogUtils.E(logTag, "[AVAPIs.avClientStart2]-result = " + result + ", sid = " + camera.getSID()
                        + ", viewAcc = " + camera.getViewAccount() + ", viewPwd = ***"
                        + ", servType = " +  servType + ", avChannel = " + avChannel.getChannel()
                        + ", resend = " + camera.getResend());

                // With no listeners in either list the error is not reported, the pause is
                // skipped, and the next pass starts right away.
                if (camera.getIOTCListeners().size() == 0
                        && camera.getSimpleIOTCListeners().size() == 0) {
                    LogUtils.E(logTag, "===ThreadStartDev   mIOTCListeners.size() == 0   ");
                    continue;
                }

                // These two codes report state 6 and end the thread with no retry.
                if (result == -20016 || result == -20011) {
                    for (int i=0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++)
                    {
                        IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                        listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                        listener.receiveChannelInfo(camera, avChannel.getChannel(), 6);
                    }

                    for (int i=0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++)
                    {
                        InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                        listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                        listener.receiveChannelInfo(camera, avChannel.getChannel(), 6);
                    }
                    break;
                } else if (result == -20009) {
                    for (int i=0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++)
                    {
                        IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                        listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                        listener.receiveChannelInfo(camera, avChannel.getChannel(), 5);
                    }

                    for (int i=0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++)
                    {
                        InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                        listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                        listener.receiveChannelInfo(camera, avChannel.getChannel(), 5);
                    }
                    break;
                } else {
                    // Any other negative result reports state 3 and falls through to the pause,
                    // after which the loop tries again.
                    for (int i=0; i < camera.getIOTCListeners().size() && i < camera.getIOTCListeners().size(); i++)
                    {
                        IRegisterIOTCListener listener = camera.getIOTCListeners().get(i);
                        listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                        listener.receiveChannelInfo(camera, avChannel.getChannel(), 3);
                    }

                    for (int i=0; i < camera.getSimpleIOTCListeners().size() && i < camera.getSimpleIOTCListeners().size(); i++)
                    {
                        InterfaceCtrl.SimpleIRegisterIOTCListener listener = camera.getSimpleIOTCListeners().get(i);
                        listener.debugChannelInfo(camera, avChannel.getChannel(), result);
                        listener.receiveChannelInfo(camera, avChannel.getChannel(), 3);
                    }
                }
                // pause before the next connection attempt
                try {
                    // Waits at most 1000 ms; the notify in stopAvClient ends the wait early.
                    synchronized (lock) {
                        lock.wait(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtils.I(logTag, "===ThreadStartDev exit===");
            }
        }
    }
}
