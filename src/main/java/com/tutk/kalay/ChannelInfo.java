/*
 * Holds one camera channel's identifiers and display data, and can travel between Android
 * components as a Parcel or through Java serialization. Each constructor fills a different subset
 * of fields and leaves the rest null, zero or false.
 */
package com.tutk.kalay;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChannelInfo implements Parcelable,Serializable{
	public String ChannelName;
	public int MonitorIndex;
	public int ChannelIndex;
	public  String UID;
	public  String NickName;
	public  String UUID;
	public long DBID;
	public boolean select;
	public ChannelInfo(long DBID, String UID, String ChannelName,int ChannelIndex, int MonitorIndex)
	{
		this.DBID = DBID;
		this.UID = UID;
		this.ChannelIndex = ChannelIndex;
		this.ChannelName = ChannelName;
		this.MonitorIndex = MonitorIndex;
		
	}
	
	public ChannelInfo(String UUID, String NickName, String UID,int ChannelIndex, String ChannelName, int MonitorIndex)
	{
		this.UUID = UUID;
		this.NickName = NickName;
		this.UID = UID;
		this.ChannelIndex = ChannelIndex;
		this.ChannelName = ChannelName;
		this.MonitorIndex = MonitorIndex;
		
	}
	
	
	public ChannelInfo(String UID,String NickName,int ChannelIndex, String ChannelName,int MonitorIndex, boolean select)
	{

		this.UID = UID;
		this.NickName = NickName;
		this.ChannelIndex = ChannelIndex;
		this.ChannelName = ChannelName;
		this.MonitorIndex = MonitorIndex;
		this.select = select;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one without the
	 * other shifts every later field. The select flag is not written, so it comes back false after
	 * a parcel round trip.
	 */
	protected ChannelInfo(Parcel in) {
		DBID = in.readLong();
		UUID = in.readString();
		NickName = in.readString();
		UID = in.readString();
		ChannelIndex = in.readInt();
		ChannelName = in.readString();
		MonitorIndex = in.readInt();
	}

	/**
	 * Parcelable requires this so the platform can rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
		@Override
		public ChannelInfo createFromParcel(Parcel in) {
			return new ChannelInfo(in);
		}

		@Override
		public ChannelInfo[] newArray(int size) {
			return new ChannelInfo[size];
		}
	};


	public int getChannelIndex()
	{
		return ChannelIndex;
	}
	
	public String getChannelName()
	{
		return ChannelName;
	}
	
	public int getMonitorIndex()
	{
		return MonitorIndex;
	}
	
	public String getUID()
	{
		return UID;
	}
	
	public void setChannelName(String ChannelName)
	{
		this.ChannelName = ChannelName;
	}
	
	public void setMonitorIndex(int MonitorIndex)
	{
		this.MonitorIndex = MonitorIndex;
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null strings, such as UUID and NickName from the first constructor, are written as null and
	 * read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(DBID);
		dest.writeString(UUID);
		dest.writeString(NickName);
		dest.writeString(UID);
		dest.writeInt(ChannelIndex);
		dest.writeString(ChannelName);
		dest.writeInt(MonitorIndex);
	}
}
