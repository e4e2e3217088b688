/*
 * Reads single entries of a zip archive on disk and turns them into byte arrays, files, scaled
 * drawables or bitmaps; it also lists entries by folder, checks whether a name exists, and
 * rewrites one entry's content. readZipEntry is the shared base: ExportFile, both getDrawable
 * overloads and getBitmap call it and treat a null result as "nothing to return". No state is kept
 * between calls; each method opens and closes its own archive or stream. Errors surface
 * differently per method: thrown IOException, a toast, a printed trace, an empty list, or a
 * message string.
 */
package com.syvomex;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.syvomex.window.ToastWindow;
import com.syvomex.window.windowSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {

	/**
	 * Returns null when zipPath or entryName is null or the entry is absent. A missing or
	 * unreadable archive throws instead. The buffer is sized from the entry's declared
	 * uncompressed size.
	 */
	public byte[] readZipEntry(String zipPath, String entryName) throws IOException {
		if (zipPath != null) {
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(zipPath);
				if (entryName != null) {
					ZipEntry zipEntry = zipFile.getEntry(entryName);

					if (zipEntry != null) {
						InputStream entryStream = zipFile.getInputStream(zipEntry);

						try {
							byte[] entryBytes = new byte[(int) zipEntry.getSize()];
							// 一次 read 不一定读满，循环读取直到填满或流结束
							int offset = 0;
							while (offset < entryBytes.length) {
								int count = entryStream.read(entryBytes, offset, entryBytes.length - offset);
								// If the stream ends early, the loop stops and the array is still
								// returned at full length, with the unread tail left as zeros.
								if (count < 0) {
									break;
								}
								offset += count;
							}
							return entryBytes;
						} finally {
							if (entryStream != null) {
								entryStream.close();
							}
						}
					}
				}
			} finally {
				if (zipFile != null) {
					zipFile.close();
				}
			}
		}

		return null; // 特定条目不存在或其他问题
	}

	public void exportByteArrayToFile(byte[] byteArray, String outputFilePath) throws IOException {
		// Creates or truncates the target file; it does not create missing parent directories.
		try (FileOutputStream fileOutputStream = new FileOutputStream(outputFilePath)) {
			fileOutputStream.write(byteArray);
		}
	}
	//从asserts复制文件到指定目录
    public static void copyAssetFile(Context context, String assetFileName, String extStorageDirectory) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = assetManager.open(assetFileName);
            // extStorageDirectory is opened as the destination file itself, not as a folder to
            // copy into.
            out = new FileOutputStream(extStorageDirectory);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1. On failure the message is shown in
            // a ToastWindow and nothing is rethrown.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            new ToastWindow(context,e.getMessage(),1000).start();
        } finally {
            // 关闭流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


	public boolean ExportFile(final Context c, String zipPath, final String entryPath) {

			try {
			byte[] data = readZipEntry(zipPath, entryPath);
				// Only the entry's last path segment is kept, so "a/b/c.png" is written as c.png
				// in the fixed folder; same-named entries from different folders overwrite each
				// other.
				String filename= new File(entryPath).getName();
			if (data != null) {
				String outputFilePath = "/storage/emulated/0/命令助手/"+ filename;
				exportByteArrayToFile(data, outputFilePath);
				return true;
			}
		} catch (IOException e) {
				// Returns false both when the entry is missing and after showing the toast for an
				// I/O error.
				Toast.makeText(c,e.getMessage(),Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	public Drawable getDrawable(String zipPath, String entryPath) throws IOException {
		byte[] entryData = readZipEntry(zipPath, entryPath);
		if (entryData != null && entryData.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeByteArray(entryData, 0, entryData.length, options);

			if (bitmap != null) {
				// The target width comes from the shared static windowSet.iconwidth, so every icon
				// loaded through this overload scales to the same width.
				int desiredWidth = windowSet.iconwidth;
				Bitmap scaledBitmap = scaleBitmapToWidth(bitmap, desiredWidth);
				// Resources.getSystem() supplies the display metrics for the drawable, independent
				// of any app Context.
				return new BitmapDrawable(Resources.getSystem(), scaledBitmap);
			}
		}
		return null;
	}
	public Drawable getDrawable(String zipPath, String entryPath,int desiredWidth) throws IOException {
		byte[] entryData = readZipEntry(zipPath, entryPath);
		if (entryData != null && entryData.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeByteArray(entryData, 0, entryData.length, options);
			if (bitmap != null) {
				Bitmap scaledBitmap = scaleBitmapToWidth(bitmap, desiredWidth);
				return new BitmapDrawable(Resources.getSystem(), scaledBitmap);
			}
		}
		return null;
	}



	/**
	 * Keeps the aspect ratio. For example, 200x100 scaled to width 50 gives scale 0.25 and height
	 * 25; fractional heights are truncated. createScaledBitmap throws if the resulting width or
	 * height is zero or less.
	 */
	public Bitmap scaleBitmapToWidth(Bitmap originalBitmap, int desiredWidth) {
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();

		// 计算等比例缩放的比例
		float scale = (float) desiredWidth / originalWidth;

		// 计算调整后的高度
		int desiredHeight = (int) (originalHeight * scale);

		// 使用缩放比例调整大小
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);

		return scaledBitmap;
	}


	public Bitmap getBitmap(String zipPath, String entryPath) throws IOException {
		byte[] entryData = readZipEntry(zipPath, entryPath);
		if (entryData != null && entryData.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 drops alpha and uses half the memory of the ARGB_8888 that getDrawable uses,
			// and no scaling is applied.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeByteArray(entryData, 0, entryData.length, options);
		}
		return null;
	}
	/**
	 * An empty directoryPath collects names without a "/" after Paths.get normalisation, so
	 * top-level files and top-level folder entries such as "img/" (seen as "img") both match.
	 * Otherwise, only direct children whose parent equals directoryPath exactly are returned:
	 * "img" matches "img/a.png" but not "img/x/b.png". Any I/O error is swallowed, and the entries
	 * gathered so far are returned.
	 */
	public ArrayList<ZipEntry> getPath(String zipPath, String directoryPath) {
		ArrayList<ZipEntry> fileList = new ArrayList<>();
		try {
			if (zipPath != null && directoryPath != null) {
				ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
				ZipEntry entry;
				while ((entry = zipInputStream.getNextEntry()) != null) {
					Path entryPath = Paths.get(entry.getName());
					if (directoryPath == null) {
						fileList.add(entry);
					} else if (directoryPath.equals("")) {
						if (!entryPath.toString().contains("/")) {
							fileList.add(entry);
						}
					} else {
						Path parent = entryPath.getParent();
						if (parent != null && parent.toString().equals(directoryPath)) {
							fileList.add(entry);
						}
					}
				}
				zipInputStream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return fileList;
	}
	//压缩包中寻找文件
	public boolean isFileInZip(String zipFilePath, String searchFileName) {
		ZipFile zipFile = null;
		try {
			// Matches the full entry name exactly, including folders and case. Any I/O error
			// prints a trace and yields false.
			zipFile = new ZipFile(zipFilePath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if (entryName.equals(searchFileName)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Returns null on success, otherwise a message. Streams every entry into a temporary archive
	 * with fileName's content replaced, then swaps that archive in. Entries are rewritten without
	 * their original metadata. If fileName is absent, the copy is unchanged but still succeeds.
	 */
	public String ModifyZip(String zipPath,String fileName,String newContent){
		try {
			if (zipPath != null && fileName != null && newContent != null) {
				// The streams are closed on an I/O error too.
				try (FileInputStream fileInputStream = new FileInputStream(zipPath);
					FileOutputStream fileOutputStream = new FileOutputStream("/storage/emulated/0/vH_2j1Gi_gb.zip")) {
					ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
					ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
					ZipEntry entry;
					while ((entry = zipInputStream.getNextEntry()) != null) {
						// Matches the full entry name, so "config.txt" does not match
						// "dir/config.txt".
						if (entry.getName().equals(fileName)) {
							// 替换指定的文件内容
							zipOutputStream.putNextEntry(new ZipEntry(entry.getName()));
							// getBytes() encodes with the platform default charset.
							zipOutputStream.write(newContent.getBytes());
						} else {
							// 复制其他文件条目
							zipOutputStream.putNextEntry(new ZipEntry(entry.getName()));
							byte[] buffer = new byte[1024];
							int len;
							while ((len = zipInputStream.read(buffer)) > 0) {
								zipOutputStream.write(buffer, 0, len);
							}
						}
					}
					zipInputStream.close();
					zipOutputStream.close();
				}
				// 删除旧文件并重命名
				File oldFile = new File(zipPath);
				File newFile = new File("/storage/emulated/0/vH_2j1Gi_gb.zip");
				// The && means rename is tried only after the delete succeeds; if either step
				// fails, the rewritten copy stays at the temporary path and the message is
				// returned.
				if (oldFile.delete() && newFile.renameTo(oldFile)) {
					return null;
				} else {
					return "替换失败";
				}
			}   else
			{   return  "传入参数null";
			}

		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}

	}
}
