/*
 * Keeps three SQLite tables in one database file at schema version 1: downloaded images keyed by
 * their URL, a view count per exam, and questions stored for offline use. Each method opens the
 * database on demand through the helper's getReadableDatabase or getWritableDatabase, so a caller
 * needs only a Context to build one. View counts are read before they are written. getViews gives
 * -1 for an exam with no row, updateViews changes only an existing row, and insertViews adds a row
 * for a new exam.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

// the phone's store: downloaded question images, how often each exam was opened, and questions kept offline
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "exams.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The URL is the primary key, so each URL holds one image; saveImage relies on this for
        // its replace-on-conflict write.
        db.execSQL("CREATE TABLE images (url TEXT PRIMARY KEY, image BLOB)");
        // With exam_id as the primary key, each exam has at most one count row.
        db.execSQL("CREATE TABLE views (exam_id INTEGER PRIMARY KEY, views INTEGER)");
        // This table has no primary key, so storing the same question twice gives duplicate rows,
        // and getQuestions returns both.
        db.execSQL("CREATE TABLE questions (id INTEGER, exam_id INTEGER, question TEXT, choice1 TEXT, choice2 TEXT,"
                + " choice3 TEXT, choice4 TEXT, reading_comp INTEGER, answer INTEGER, image_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Bitmap loadImage(String url) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT image FROM images WHERE url = ?", new String[]{url});
        try {
            // An unknown URL gives null instead of an exception; the finally block closes the
            // cursor on both paths.
            if (!cursor.moveToFirst()) return null;
            byte[] bytes = cursor.getBlob(0);
            // decodeByteArray returns null when the stored bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } finally {
            cursor.close();
        }
    }

    public void saveImage(String url, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect, and loadImage decodes the
        // same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("image", out.toByteArray());
        // CONFLICT_REPLACE overwrites the earlier row for the same URL instead of failing on the
        // primary key.
        getWritableDatabase().insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // -1 when the exam has no count yet
    public int getViews(int examId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT views FROM views WHERE exam_id = ?",
                new String[]{String.valueOf(examId)});
        try {
            // For example, with no row for exam 4 this gives -1; with a row whose views is 2 it
            // gives 2.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void insertViews(int examId, int views) {
        ContentValues values = new ContentValues();
        values.put("exam_id", examId);
        values.put("views", views);
        // This is a plain insert. If the exam already has a row, the primary key conflict makes
        // insert return -1 and leaves the row unchanged.
        getWritableDatabase().insert("views", null, values);
    }

    public void updateViews(int examId, int views) {
        ContentValues values = new ContentValues();
        values.put("views", views);
        // Affects zero rows when the exam has no row yet, so a count has to be created with
        // insertViews first.
        getWritableDatabase().update("views", values, "exam_id = ?", new String[]{String.valueOf(examId)});
    }

    public ArrayList<Question> getQuestions(int examId) {
        ArrayList<Question> questions = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, question, choice1, choice2, choice3, choice4,"
                + " reading_comp, answer, image_url FROM questions WHERE exam_id = ?", new String[]{String.valueOf(examId)});
        // Column indexes follow the SELECT list, not the table's column order, and exam_id is left
        // out. An exam with no stored questions gives an empty list.
        while (cursor.moveToNext()) {
            Question question = new Question();
            question.setId(cursor.getInt(0));
            question.setQuestion(cursor.getString(1));
            question.setChoice1(cursor.getString(2));
            question.setChoice2(cursor.getString(3));
            question.setChoice3(cursor.getString(4));
            question.setChoice4(cursor.getString(5));
            question.setReadingComp(cursor.getInt(6));
            question.setAnswer(cursor.getInt(7));
            question.setImageUrl(cursor.getString(8));
            questions.add(question);
        }
        cursor.close();
        return questions;
    }
}
