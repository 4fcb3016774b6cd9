/*
 * Picks avatar images for a terminal, either as a file path or as a decoded bitmap. The imei in
 * the terminal's stored config decides whether it is a pet device. A pet device gets an icon by
 * pet index; any other device gets an icon by sex from either a normal or an old-man set. Each
 * lookup reads the icon path saved per user terminal in UserTerminalDefault and may write a new
 * path back, so later calls see the saved one. The path methods and the bitmap methods follow the
 * same choices in pairs.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;

import java.io.File;

public class ImageUtils {
	public static Bitmap getImageBitmap(int width,int height,String path) {
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * Chooses the pet or person branch from the terminal's imei; getHeader below makes the same
	 * choice but returns a path.
	 */
	public static Bitmap getImageBitmap(Context context,String terminalid,String userterminalid,int sex,int pet) {
		String cid = new TerminalDefault(terminalid).getConfig().imei;
		if (AppDefault.isPetCid(cid)) {
			return getPetImageBitmap(context, userterminalid, pet);
		}else {
			return getManImageBitmap(context, terminalid, userterminalid, sex);
		}
	}
	
	public static String getHeader(Context context,String terminalid,String userterminalid,int sex,int pet) {
		String cid = new TerminalDefault(terminalid).getConfig().imei;
		if (AppDefault.isPetCid(cid)) {
			return getPetHeader(context, userterminalid, pet);
		}else {
			return getManHeader(context, terminalid, userterminalid, sex);
		}
	}
	
	public static String getPetHeaderPath(Context context,int pet) {
		String path;
		// Pet index 0 to 6 selects the dog, cat, pig, alpaca, rabbit, bird and article icons; 7
		// and any other value give the normal icon.
		switch (pet) {
		case 0:
			path = AppDefault.getdogIconPath(context);
			break;
		case 1:
			path = AppDefault.getcatIconPath(context);
			break;
		case 2:
			path = AppDefault.getpigIconPath(context);
			break;
		case 3:
			path = AppDefault.getalpacaIconPath(context);
			break;
		case 4:
			path = AppDefault.getrabbitIconPath(context);
			break;
		case 5:
			path = AppDefault.getbirdIconPath(context);
			break;
		case 6:
			path = AppDefault.getarticleIconPath(context);
			break;
		case 7:
			path = AppDefault.getnormalIconPath(context);
			break;
		default:
			path = AppDefault.getnormalIconPath(context);
			break;
		}
		return path;
	}
	
	/**
	 * A saved path wins even if pet has changed; only when nothing is saved is the pet icon path
	 * chosen and saved.
	 */
	public static String getPetHeader(Context context,String userterminalid,int pet) {
		UserTerminalDefault utd = new UserTerminalDefault(userterminalid);
		String path = utd.getIconPath();
		if (path ==null) {
			path = getPetHeaderPath(context, pet);
			utd.setIconPath(path);
		}
		return path;
	}
	
	public static Bitmap getPetImageBitmap(Context context,String userterminalid,int pet) {
		Bitmap bitmap = null;
		UserTerminalDefault utd = new UserTerminalDefault(userterminalid);
		String path = utd.getIconPath();
		if (path !=null) {
			// decodeFile returns null when the file is missing or cannot be decoded, so this
			// method can return null.
			bitmap = BitmapFactory.decodeFile(path);
		}else {
			path = getPetHeaderPath(context, pet);
			utd.setIconPath(path);
			bitmap =BitmapFactory.decodeFile(path);
		}
		return bitmap;
	}
	
	public static String getManHeader(Context context, String terminalid, String userterminalid, int sex) {
		String head = "";
		AppDefault appDefault = new AppDefault();
		String cid = new TerminalDefault(terminalid).getConfig().imei;
		String defaultPath = null, boyPath = null, girlPath = null;
		// Old-man mode swaps all three built-in icons for their old-man versions, so a stored path
		// is compared against the set that is current now.
		if (!appDefault.isOldManMode()) {
			defaultPath = AppDefault.getDefaultIconPath(context);
			boyPath = AppDefault.getBoyIconPath(context);
			girlPath = AppDefault.getGirlIconPath(context);
		} else {
			defaultPath = AppDefault.getDefaultIconPathOldMan(context);
			boyPath = AppDefault.getBoyIconPathOldMan(context);
			girlPath = AppDefault.getGirlIconPathOldMan(context);
		}
		UserTerminalDefault utd = new UserTerminalDefault(userterminalid);
		String path = utd.getIconPath();
		boolean staleDefaultIcon = false;
		// With nothing stored, sex 1 gets the boy icon, 2 the girl icon and any other value the
		// default icon, and nothing is saved.
		if (path == null) {
			if (sex == 1) {
				head = boyPath;
			} else if (sex == 2) {
				head = girlPath;
			} else {
				head = defaultPath;
			}

		} else {
			// a stored default icon that no longer matches the gender must be replaced
			if (sex != 0 && defaultPath.equals(path)) {
				staleDefaultIcon = true;
			} else if (sex != 1 && boyPath.equals(path)) {
				staleDefaultIcon = true;
			} else if (sex != 2 && girlPath.equals(path)) {
				staleDefaultIcon = true;
			}
			// A stored path that is none of the built-in icons, such as a custom photo, is never
			// marked stale. It is used if its file exists; otherwise the icon for the current sex
			// is shown without being saved.
			if (!staleDefaultIcon) {
				File file = new File(path);
				if (file.exists()) {
					head = path;
				}else {
					if (sex == 1) {
						head = boyPath;
					} else if (sex == 2) {
						head = girlPath;
					} else {
						head = defaultPath;
					}
				}
			} else {
				// A stale path is replaced by the icon for the current sex and saved, so the next
				// call finds a matching path.
				if (sex == 1) {
					head = boyPath;
					utd.setIconPath(head);
				} else if (sex == 2) {
					head = girlPath;
					utd.setIconPath(head);
				} else {
					head = defaultPath;
					utd.setIconPath(head);
				}
			}
		}

		return head;
	}
	
	/**
	 * Makes the same choices as getManHeader but returns a decoded bitmap; a stored path counts as
	 * failed when decoding gives null, rather than when the file is missing.
	 */
	public static Bitmap getManImageBitmap(Context context,String terminalid, String userterminalid, int sex) {
		Bitmap bitmap = null;
		AppDefault appDefault = new AppDefault();
		String cid = new TerminalDefault(terminalid).getConfig().imei;
		String defaultPath = null, boyPath = null, girlPath = null;
		if (!appDefault.isOldManMode()) {
			defaultPath = AppDefault.getDefaultIconPath(context);
			boyPath = AppDefault.getBoyIconPath(context);
			girlPath = AppDefault.getGirlIconPath(context);
		} else {
			defaultPath = AppDefault.getDefaultIconPathOldMan(context);
			boyPath = AppDefault.getBoyIconPathOldMan(context);
			girlPath = AppDefault.getGirlIconPathOldMan(context);
		}
		UserTerminalDefault utd = new UserTerminalDefault(userterminalid);
		String path = utd.getIconPath();
		boolean staleDefaultIcon = false;
		if (path == null) {
			if (sex == 1) {
				bitmap = BitmapFactory.decodeFile(boyPath);
			} else if (sex == 2) {
				bitmap = BitmapFactory.decodeFile(girlPath);
			} else {
				bitmap = BitmapFactory.decodeFile(defaultPath);
			}

		} else {
			if (sex != 0 && defaultPath.equals(path)) {
				staleDefaultIcon = true;
			} else if (sex != 1 && boyPath.equals(path)) {
				staleDefaultIcon = true;
			} else if (sex != 2 && girlPath.equals(path)) {
				staleDefaultIcon = true;
			}
			if (!staleDefaultIcon) {
				bitmap = BitmapFactory.decodeFile(path);
				// This fallback does not save the sex-based path, so the stored path is tried
				// again on the next call.
				if (null==bitmap) {
					if (sex == 1) {
						bitmap = BitmapFactory.decodeFile(boyPath);
					} else if (sex == 2) {
						bitmap = BitmapFactory.decodeFile(girlPath);
					} else {
						bitmap = BitmapFactory.decodeFile(defaultPath);
					}
				}
			} else {
				if (sex == 1) {
					utd.setIconPath(boyPath);
					bitmap = BitmapFactory.decodeFile(boyPath);
				} else if (sex == 2) {
					bitmap = BitmapFactory.decodeFile(girlPath);
					utd.setIconPath(girlPath);
				} else {
					bitmap = BitmapFactory.decodeFile(defaultPath);
					utd.setIconPath(defaultPath);
				}
			}
		}

		return bitmap;
	}
	
}
