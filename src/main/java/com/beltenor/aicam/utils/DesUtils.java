package com.beltenor.aicam.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption with up to three keys applied in turn (first, then second, then third), as
 * upper-case hex. A key is its UTF-8 bytes, zero padded or cut to 8 bytes; an empty key is
 * skipped. The data is UTF-8, zero padded to whole 8-byte blocks, DES/ECB without padding.
 */
public class DesUtils {

	public String strEnc(String data, String firstKey, String secondKey, String thirdKey) {
		if (data == null) return "";
		try {
			byte[] b = data.getBytes(StandardCharsets.UTF_8);
			b = Arrays.copyOf(b, (b.length + 7) / 8 * 8);
			for (String key : new String[]{firstKey, secondKey, thirdKey}) {
				if (key == null || key.length() == 0) continue;
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
				b = cipher.doFinal(b);
			}
			StringBuilder sb = new StringBuilder();
			for (byte x : b) sb.append(String.format("%02X", x));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
