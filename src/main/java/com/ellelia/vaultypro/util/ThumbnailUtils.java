/*
 * Builds small preview bitmaps for image and video Media entries, whether they are read straight
 * from disk or from the app's own store, whose files have an altered header. createMediaThumbnail
 * chooses a branch by MIME type and by whether the Media carries a content Uri. It tries a plain
 * decode, a cached thumbnail or a system thumbnail first. If that fails, it reads the whole file
 * into memory as a hex string, rewrites the first 10 bytes and decodes the result. For videos the
 * repaired bytes are written to a copy in the cache's test folder, the Media is pointed at that
 * copy, and the platform takes the thumbnail from it; the other methods are small helpers for
 * MediaStore lookups, hex conversion, file writing and saving PNG thumbnails to the folder
 * createMediaThumbnail checks.
 */
package com.ellelia.vaultypro.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.model.Media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 生成媒体缩略图：
 * 图片优先用bitmapfactory解码，失败时用jpg头替换文件头再解码；
 * 视频优先取系统缩略图，失败时还原文件头写出后再生成。
 */
public class ThumbnailUtils {
    /**
     * createMediaThumbnail stores every result in the shared static bitmap before returning it, so
     * each call replaces whatever the previous call left there.
     */
    static Bitmap bm, bitmap;

    /**
     * @Description: 根据媒体类型和来源生成缩略图，出错时返回null
     */
    public static Bitmap createMediaThumbnail(Media media) {
        // path starts as the Media's own path and is replaced by the MediaStore DATA value when
        // the gallery lookup runs, so the fallback read below uses the resolved file.
        String path = media.getPath();
        // Declared outside the try so the finally block can close it whether a branch finishes
        // normally or throws.
        Cursor cursor = null;
        try {
            //图片的话
            if ("image".equals(media.getMimeType())) {
                //判断是否来自gallery
                if (media.getUri() != null) {//来自gallery
                    Log.i("createMediaThumbnail", "11111");
                    // Gallery images are first decoded straight from the Media path with the
                    // arguments 60, 60; only a null result leads to the MediaStore query.
                    bitmap = FileUtils.decodeFile(media.getPath(), 60, 60);
                    if (bitmap == null) {
                        Log.i("createMediaThumbnail", "22222");
                        // Asks the content resolver for the DATA column of the Media Uri, to get a
                        // file path when the stored path cannot be decoded.
                        cursor = MyApp.getInstance().getContentResolver().query(media.getUri(), new String[]{MediaStore.Images.ImageColumns.DATA},
                                null, null, null);
                        // getCount and moveToFirst both guard against an empty result, which
                        // leaves bitmap null.
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            if (cursor.getString(0) != null) {
                                bitmap = FileUtils.decodeFile(cursor.getString(0), 60, 60);
                                path = cursor.getString(0);
                                if (bitmap == null) {
                                    try {
                                        // Reads the whole file into memory; the loop stops when
                                        // read returns -1 at end of file.
                                        FileInputStream fis = new FileInputStream(new File(path));
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        byte[] b = new byte[1024];
                                        int tp = -1;
                                        while ((tp = fis.read(b)) > 0) {
                                            bos.write(b, 0, tp);
                                        }
                                        fis.close();
                                        //用jpg文件头替换前10个字节
                                        String hexString = bytesToHexString(bos.toByteArray());
                                        // Each byte becomes two hex digits, so substring(20) drops
                                        // exactly the first 10 bytes: a 5,000-byte file gives
                                        // 10,000 characters, and the 20-digit prefix replaces
                                        // characters 0 to 19 while keeping the length. A file
                                        // under 10 bytes, or an empty one for which
                                        // bytesToHexString returns null, throws here, and the
                                        // inner catch leaves bitmap null.
                                        hexString = "Ffd8ffe000104a464946" + hexString.substring(20);
                                        byte[] imagedata = HexToByte(hexString);
                                        // decodeByteArray returns null if the rewritten bytes
                                        // still do not form a decodable image.
                                        bitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {//不是来自gallery
                    Log.i("createMediaThumbnail", "33333");
                    // App-stored images look for a cached thumbnail named after the last segment
                    // of vaultyPath; substring keeps the slash, so "/x/abc" appends "/abc" to the
                    // constant. With no slash, lastIndexOf gives -1, substring throws and the
                    // outer catch returns null.
                    File thumbnailFile = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + media.getVaultyPath().substring(media.getVaultyPath().lastIndexOf("/")));
                    if (thumbnailFile.exists()) {
                        bitmap = FileUtils.decodeFile(thumbnailFile, 60, 60);
                        Log.i("createMediaThumbnail", "44444");
                    } else {
                        // When no cached thumbnail exists, the stored file itself is decoded, with
                        // the header rewrite below as the fallback.
                        bitmap = FileUtils.decodeFile(new File(media.getVaultyPath()), 60, 60);
                        Log.i("createMediaThumbnail", "55555");
                        if (bitmap == null) {
                            Log.i("createMediaThumbnail", "999999");
                            try {
                                //初始化FileInputStream对象，用来读取文件
                                FileInputStream fis = new FileInputStream(new File(media.getVaultyPath()));
                                //新建一个ByteArrayOutputStream对象，用来存储字节数组
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                //新建一个字节型的数组读取文件使用
                                byte[] b = new byte[1024];
                                int tp = -1;
                                //当文件没读完时，循环继续
                                while ((tp = fis.read(b)) > 0) {
                                    //向内存输出流中写出数据
                                    bos.write(b, 0, tp);
                                }
                                fis.close();
                                //用jpg文件头替换前10个字节
                                String hexString = bytesToHexString(bos.toByteArray());
                                // This is the same header rewrite as in the gallery branch,
                                // applied to vaultyPath; failures are caught locally, so the
                                // method returns null without reaching the outer handler.
                                hexString = "Ffd8ffe000104a464946" + hexString.substring(20);
                                byte[] imagedata = HexToByte(hexString);
                                bitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {//视频
                if (media.getUri() != null) {
                    Log.i("createMediaThumbnail", "666666");
                    // parseId reads the last Uri segment as the MediaStore row id; a non-numeric
                    // segment makes it throw, and the outer catch returns null.
                    bitmap = createVideoThumbnailById(ContentUris.parseId(media.getUri()));
                    if (bitmap == null) {
                        Log.i("createMediaThumbnail", "777777");
                        // The second attempt lets the platform pull a frame from the file path
                        // itself.
                        bitmap = android.media.ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                        if (bitmap == null) {
                            Log.i("createMediaThumbnail", "8888888");
                            //初始化FileInputStream对象，用来读取文件
                            FileInputStream fis;
                            // Reads the vault copy when one is recorded, and otherwise the
                            // original path.
                            if (media.getVaultyPath() == null) {
                                fis = new FileInputStream(new File(media.getPath()));
                            } else {
                                fis = new FileInputStream(new File(media.getVaultyPath()));
                            }
                            //新建一个ByteArrayOutputStream对象，用来存储字节数组
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            //新建一个字节型的数组读取文件使用
                            byte[] b = new byte[1024];
                            int tp = -1;
                            //当文件没读完时，循环继续
                            while ((tp = fis.read(b)) > 0) {
                                //向内存输出流中写出数据
                                bos.write(b, 0, tp);
                            }
                            fis.close();
                            //前10个字节与e7异或还原文件头
                            String hexString = bytesToHexString(bos.toByteArray());
                            // The first 20 hex digits (10 bytes) are taken as one 80-bit
                            // BigInteger, so the XOR works on each byte separately: for example, a
                            // stored byte 0x12 becomes 0xF5.
                            String front = hexString.substring(0, 20);
                            String end = hexString.substring(20);
                            BigInteger frontValue = new BigInteger(front, 16);
                            BigInteger keyValue = new BigInteger("e7e7e7e7e7e7e7e7e7e7", 16);
                            BigInteger restoredValue = frontValue.xor(keyValue);
                            // The upper-casing does not change the result, because Character.digit
                            // in HexToByte accepts either case.
                            String restoredFront = restoredValue.toString(16).toUpperCase();
                            String restoredHex = restoredFront + end;
                            // toString(16) drops leading zero digits. When the first three
                            // restored bytes are zero, the front shrinks to 14 digits, and these
                            // six zeros bring it back to 20, so the byte array is as long as the
                            // file.
                            restoredHex = "000000" + restoredHex;
                            byte[] imagedata = HexToByte(restoredHex);
                            // The decrypted copy stays in the app's own cache, named after the file it decrypts, so a rebuild replaces the earlier copy.
                            String testDir = MyApp.getInstance().getCacheDir().getAbsolutePath() + "/" + "test";
                            // mkdirs creates cache/test on first use. Its result is not checked,
                            // so a failure shows up as an exception from the write below.
                            File outDir = new File(testDir);
                            if (!outDir.exists()) {
                                outDir.mkdirs();
                            }
                            // Uri.encode escapes the slashes, so the whole source path becomes a
                            // single file name: "/x/v.mp4" becomes "%2Fx%2Fv.mp4.mp4" inside the
                            // test folder.
                            String outFileName = testDir + "/" + Uri.encode(media.getVaultyPath() == null ? media.getPath() : media.getVaultyPath()) + ".mp4";
                            // An IOException here goes to the outer catch, which returns null and
                            // leaves the Media fields unchanged.
                            writeBytesToFile(outFileName, imagedata);
                            Log.i("createMediaThumbnail", "videoPath:" + outFileName);

                            // These setters run only after the write succeeds. They record on the
                            // Media where the restored copy lives.
                            media.setDecryptedPath(outFileName);
                            media.setDecrypted(true);
                            // The thumbnail is taken from the restored copy, not from the stored
                            // file.
                            bitmap = android.media.ThumbnailUtils.createVideoThumbnail(outFileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                        }
                    }
                } else {
                    Log.i("createMediaThumbnail", "aaaaaa");
                    // Without a Uri the video is read through vaultyPath, using the same
                    // thumbnail-name rule as the image branch. A null vaultyPath throws here and
                    // ends in the outer catch.
                    File thumbnailFile = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + media.getVaultyPath().substring(media.getVaultyPath().lastIndexOf("/")));
                    if (!thumbnailFile.exists()) {
                        //没有缩略图时还原文件头后生成
                        Log.i("createMediaThumbnail", "cccccccccc");
                        //初始化FileInputStream对象，用来读取文件
                        FileInputStream fis = new FileInputStream(new File(media.getVaultyPath()));
                        //新建一个ByteArrayOutputStream对象，用来存储字节数组
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        //新建一个字节型的数组读取文件使用
                        byte[] b = new byte[1024];
                        int tp = -1;
                        //当文件没读完时，循环继续
                        while ((tp = fis.read(b)) > 0) {
                            //向内存输出流中写出数据
                            bos.write(b, 0, tp);
                        }
                        fis.close();

                        String hexString = bytesToHexString(bos.toByteArray());
                        Log.i("crteVideoThumbnailById", media.getPath() + "   " + media.getVaultyPath());
                        //前10个字节与e7异或还原文件头
                        String front = hexString.substring(0, 20);
                        String end = hexString.substring(20);
                        BigInteger frontValue = new BigInteger(front, 16);
                        BigInteger keyValue = new BigInteger("e7e7e7e7e7e7e7e7e7e7", 16);
                        BigInteger restoredValue = frontValue.xor(keyValue);
                        String restoredFront = restoredValue.toString(16).toUpperCase();
                        String restoredHex = restoredFront + end;
                        restoredHex = "000000" + restoredHex;
                        byte[] imagedata = HexToByte(restoredHex);
                        // The decrypted copy stays in the app's own cache, named after the file it decrypts, so a rebuild replaces the earlier copy.
                        String testDir = MyApp.getInstance().getCacheDir().getAbsolutePath() + "/" + "test";
                        File outDir = new File(testDir);
                        if (!outDir.exists()) {
                            outDir.mkdirs();
                        }
                        // Unlike the Uri branch, only vaultyPath names the copy, encoded the same
                        // way.
                        String outFileName = testDir + "/" + Uri.encode(media.getVaultyPath()) + ".mp4";
                        writeBytesToFile(outFileName, imagedata);

                        media.setDecryptedPath(outFileName);
                        media.setDecrypted(true);
                        bitmap = android.media.ThumbnailUtils.createVideoThumbnail(outFileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                    } else {
                        Log.i("createMediaThumbnail", "bbbbbbb");
                        // When a cached thumbnail exists it is decoded, and no restored copy is
                        // written, so the Media's decrypted fields stay as they were.
                        bitmap = FileUtils.decodeFile(thumbnailFile, 60, 60);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in any branch, such as missing files, short files, bad paths or write
            // failures, produces null.
            bitmap = null;
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
        } catch (OutOfMemoryError e) {
            bitmap = null;
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
        } finally {
            // Only the gallery image branch opens a cursor; the null check covers every other
            // path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Returns the shared static field, which this call has just set on every branch.
        return bitmap;
    }

    /**
     * Returns early when FileUtils.isFileInDir reports the name already present, so an existing
     * thumbnail is never replaced by a newer bitmap.
     */
    public static void saveVaultyImageThumbnail(Bitmap bitmap, String fileName) {
        if (FileUtils.isFileInDir(new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH), fileName)) {
            return;
        }
        FileOutputStream out = null;
        try {
            File dir = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH);
            if (!dir.exists()) {
                // Creates the thumbnail folder on the first save.
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output. Errors here are
            // logged and not rethrown.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
        }
    }

    /**
     * @param origin_id
     * @return
     * @Description: 大小为MICRO_KIND
     */
    public static Bitmap createVideoThumbnailById(long origin_id) {
        Bitmap bitmap = null;
        try {
            // MediaStore fetches or builds the micro-size thumbnail for the given video row id; if
            // it throws, the catch logs the error and null is returned.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(MyApp.getInstance().getContentResolver(), origin_id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
        }
        return bitmap;
    }

    /**
     * @param uri
     * @return
     * @Description: 通过uri查出视频ID，再取系统的视频缩略图
     */
    public static Bitmap getVideoThumbnail(Uri uri) {
        Bitmap bitmap = null;
        // These options ask for ARGB_8888 output without dithering and are passed to getThumbnail
        // below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Cursor cursor = MyApp.getInstance().getContentResolver().query(uri, new String[]{MediaStore.Video.VideoColumns._ID}, null, null, null);
        // A null cursor or an empty result returns null before any row is read.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        cursor.moveToFirst();
        String video_id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));//视频ID

        if (video_id == null) {
            return null;
        }
        cursor.close();
        // The id arrives as a string; parseLong throws NumberFormatException to the caller if it
        // is not numeric, since nothing here catches it.
        long videoId = Long.parseLong(video_id);
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(MyApp.getInstance().getContentResolver(),
                videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        return bitmap;
    }

    /**
     * @param origin_id
     * @return
     * @Description: 大小为MICRO_KIND
     */
    public static Bitmap createImageThumbnailById(long origin_id) {
        Bitmap bitmap = null;
        try {
            // This is the image counterpart of createVideoThumbnailById: a micro-size thumbnail by
            // row id, or null after logging a failure.
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(MyApp.getInstance().getContentResolver(), origin_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
        }
        return bitmap;
    }

    /*
     * byte转16进制
     * */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string; the substring calls in
        // createMediaThumbnail then throw and land in their catch blocks.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking to 0 to 255 stops negative bytes from sign-extending: byte -1 gives 255 and
            // "ff", and byte 10 gives "a", padded to "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /*
     * 16进制转byte*/
    public static byte[] HexToByte(String input) {
        char[] charArray = input.toCharArray();
        // Two hex digits make one byte, so the input must have even length; with an odd length the
        // loop reads charArray[i + 1] past the end and throws ArrayIndexOutOfBoundsException.
        byte[] byteArray = new byte[charArray.length / 2];
        for (int i = 0; i < charArray.length; i += 2) {
            // For example, "F5" gives (15 << 4) + 5 = 245, which is stored as the byte -11.
            byteArray[i / 2] = (byte) ((Character.digit(charArray[i], 16) << 4) + Character.digit(charArray[i + 1], 16));
        }
        return byteArray;
    }

    /**
     * Writes data through a FileChannel, truncating any existing file. force(true) pushes content
     * and metadata to storage before the channel, and with it the stream, is closed. Exceptions
     * are printed and not rethrown.
     */
    public static void writeFile(String fileName, byte[] data) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);
            FileChannel channel = outputStream.getChannel();
            ByteBuffer buf = ByteBuffer.wrap(data);
            channel.write(buf);
            channel.force(true);
            channel.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bytes to the file in 1024-byte chunks, replacing any earlier contents; unlike
     * writeFile, it passes IOException on to the caller.
     */
    public static void writeBytesToFile(String file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        InputStream in = new ByteArrayInputStream(bytes);
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        in.close();
        out.close();
    }
}
