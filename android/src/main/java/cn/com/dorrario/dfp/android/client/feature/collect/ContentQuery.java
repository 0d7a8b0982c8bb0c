/*
 * Digests small samples of the device's contacts, audio and image collections. Each method queries
 * a content provider with a fixed projection, reads at most the first five rows and joins their
 * fields into one string. It returns the MD5 hex of that string via Crypto. A null context, a null
 * cursor, fewer than five rows or any exception yields "" instead. The methods share only the
 * projection constants and do not depend on each other.
 */
package cn.com.dorrario.dfp.android.client.feature.collect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import cn.com.dorrario.dfp.android.common.Crypto;
import cn.com.dorrario.dfp.android.common.Logger;

public class ContentQuery {

    /**
     * The column order here fixes the INDEX_* positions below. Reordering one without the other
     * makes queryContacts read the wrong columns.
     */
    private static  final String[] PHONE_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };
    private static  final int INDEX_NAME = 0;
    private static  final int INDEX_NUMBER = 1;
    private static  final int INDEX_PHOTO_ID = 2;
    private static  final int INDEX_CONTACT_ID = 3;


    /**
     * The audio and image projections are read back by column name through getColumnIndex, so
     * their order does not matter.
     */
    private static final String[] AUDIO_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Audio.AudioColumns.DATE_ADDED,
    };

    private static final String[] IMAGE_PROJECTION = new String[] {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
    };

    /**
     * Hashes five entries of the form "phone(number:..,name:..,contactID:..,photoID:..)" joined
     * with no separator. They come in the provider's default order because no sort order is
     * passed.
     */
    static String queryContacts(Context context) {
        try {
            if (context == null)
                return "";
            ContentResolver resolver = context.getContentResolver();
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
            if (phoneCursor == null)
                return "";
            // 获取联系人信息，只取前5条
            int count = 0;
            StringBuilder contactBuilder = new StringBuilder();
            // moveToNext is evaluated before the limit, so the loop stops with count equal to the
            // smaller of the row count and five.
            for (; phoneCursor.moveToNext() && count < 5; count++) {
                String phoneNumber = phoneCursor.getString(INDEX_NUMBER);
                String contactName = phoneCursor.getString(INDEX_NAME);
                Long contactId = phoneCursor.getLong(INDEX_CONTACT_ID);
                Long photoId = phoneCursor.getLong(INDEX_PHOTO_ID);
                contactBuilder.append("phone(" +
                        "number:"   + phoneNumber +
                        ",name:"    + contactName +
                        ",contactID:"+ contactId +
                        ",photoID:" + photoId + ")");
            }
            phoneCursor.close();
            // Three contacts leave count at 3 and give "", so only devices with at least five
            // phone rows produce a digest.
            if (count < 5)
                return "";
            return Crypto.md5Hex(contactBuilder.toString());
        } catch (Exception e) {
            Logger.error("CONTACT HASH CATCH EXCEPTION");
            return "";
        }
    }

    /**
     * Sorts by DATE_ADDED with no direction, so SQLite's default ascending order makes these the
     * five earliest-added tracks.
     */
    static String queryMusic(Context context) {
        try {
            if (context == null)
                return "";

            Cursor audioCursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null,
                    null, MediaStore.Files.FileColumns.DATE_ADDED);

            if (audioCursor == null)
                return "";

            // 只取前5条
            int count = 0;
            StringBuilder audioBuilder = new StringBuilder();
            for (; audioCursor.moveToNext() && count < 5; count++) {

                // The column indexes are looked up again for every row, but they depend only on
                // the projection, so each pass gets the same values.
                final int displayNameColumn =
                        audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                final int albumNameColumn =
                        audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                final int mediaIdColumn =
                        audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                final int durationColumn =
                        audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                final int sizeColumn =
                        audioCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                final int artistColumn =
                        audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                final int filePathDataColumn =
                        audioCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                final int dateAddedColumn =
                        audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED);

                String displayName = audioCursor.getString(displayNameColumn);
                String albumName = audioCursor.getString(albumNameColumn);
                long mediaId = audioCursor.getLong(mediaIdColumn);
                int duration = audioCursor.getInt(durationColumn);
                long size = audioCursor.getLong(sizeColumn);
                String artist = audioCursor.getString(artistColumn);
                String filePathData = audioCursor.getString(filePathDataColumn);
                String dateAdded = audioCursor.getString(dateAddedColumn);
                // Each track adds eight fields, each followed by a comma, so the digest input
                // always ends with a comma.
                audioBuilder.append(displayName + "," +
                        albumName+ "," +
                        mediaId + "," +
                        duration + "," +
                        size + "," +
                        artist + "," +
                        filePathData + "," +
                        dateAdded + ",");

            }
            audioCursor.close();

            // count can never exceed five, so this test is the same as requiring exactly five
            // tracks.
            if (count > 4){
                return Crypto.md5Hex(audioBuilder.toString());
            }
            return "";

        } catch (Exception e) {
            Logger.error("MUSIC HASH CATCH EXCEPTION");
            return "";
        }
    }

    /**
     * Follows queryMusic for images, also oldest first by DATE_ADDED. Orientation and date are
     * kept as strings and the coordinates are read as doubles.
     */
    static String queryPhotos(Context context) {
        try {
            if (context == null)
                return "";

            Cursor photoCursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null,
                    null, MediaStore.Images.Media.DATE_ADDED);

            if (photoCursor == null)
                return "";

            // 只取前5条
            int count = 0;
            StringBuilder photoBuilder = new StringBuilder();
            for (; photoCursor.moveToNext() && count < 5; count++) {

                final int fileNameColumn =
                        photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                final int sizeColumn =
                        photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                final int orientationColumn =
                        photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                final int widthColumn =
                        photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                final int heightColumn =
                        photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                final int dateAddedColumn =
                        photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                final int latitudeColumn
                        = photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
                final int longitudeColumn
                        = photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);

                String fileName = photoCursor.getString(fileNameColumn);
                long size = photoCursor.getLong(sizeColumn);
                String orientation = photoCursor.getString(orientationColumn);
                long width = photoCursor.getLong(widthColumn);
                long height = photoCursor.getLong(heightColumn);
                String dateAdded = photoCursor.getString(dateAddedColumn);
                Double latitude = photoCursor.getDouble(latitudeColumn);
                Double longitude = photoCursor.getDouble(longitudeColumn);
                photoBuilder.append(fileName + "," +
                        size + "," +
                        orientation + "," +
                        width + "," +
                        height + "," +
                        dateAdded + "," +
                        latitude + "," +
                        longitude + ",");
                // This extra comma follows the row's own trailing comma, so each image ends in
                // ",,". Removing it changes every photo digest.
                photoBuilder.append(",");
            }
            photoCursor.close();

            if (count > 4){
                return Crypto.md5Hex(photoBuilder.toString());
            }
            return "";

        } catch (Exception e) {
            Logger.error("PHOTO HASH CATCH EXCEPTION");
            return "";
        }
    }

}
