package com.example.festpunktfeld;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Erstellt eine Oberfläche in der Android-Programmierung,
 * die es ermöglicht, mit der SQLite-Datenbank zu interagieren.
 */
// Es wird eine Klasse erstellt, die von SQLiteOpenHelper erbt und die Datenbank verwaltet
class DB_Festpunkte extends SQLiteOpenHelper {

    // definiert Konstanten für Verwendung innerhalb der Klasse
    public static final String Datenbank_Name = "DB_Festpunkte.db";
    /**
     * These names are both the table's column names and the ContentValues keys, so renaming one
     * changes the schema and needs a version bump to take effect.
     */
    public static final String Tabelle_Name = "Festpunkte";
    public static final String Spalte_Punktnummer = "Punktnummer";
    public static final String Spalte_Ostwert = "Ostwert";
    public static final String Spalte_Nordwert = "Nordwert";
    public static final String Spalte_Höhe = "Höhe";
    public static final String Spalte_Niveau = "Niveau";
    public static final String Spalte_weitereAngabe = "weitereAngabe";
    /**
     * Raising this number makes onUpgrade run, which drops the table and recreates it empty, so
     * every stored point is lost.
     */
    public static final int Datenbank_Version = 1;
    // Pfad zur Datenbank, der Datenbankordner der App (im Konstruktor gesetzt)
    private static String Datenbank_Pfad;
    public final Context context;

    // Konstruktor für die Datenbankklasse
    public DB_Festpunkte(Context context) {
        // The file is only opened or created on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, Datenbank_Name, null, Datenbank_Version);
        this.context = context;
        Datenbank_Pfad = context.getDatabasePath(Datenbank_Name).getParent() + "/";
    }

    /**
     * Erstellt die Festpunkte-Tabelle, wenn die Datenbank neu angelegt wird.
     */
    @Override
    // überschreibt Methode onCreate() von der Superklasse SQLiteOpenHelper...
    // ...wird aufgerufen, wenn neue Datenbank erstellt wird
    public void onCreate(SQLiteDatabase db) {

        // Festpunkte-Tabelle erstellt durch Ausführung des SQL Befehls mithilfe von execSQL
        String Datenabfrage =
                "CREATE TABLE " + Tabelle_Name + " (" +
                        Spalte_Punktnummer + " TEXT " + ", " +
                        Spalte_Ostwert + " REAL, " +
                        Spalte_Nordwert + " REAL, " +
                        Spalte_Höhe + " REAL, " +
                        Spalte_Niveau + " TEXT, " +
                        Spalte_weitereAngabe + " BLOB);";
        // Punktnummer has no key or unique constraint, so the same number can be inserted twice,
        // and update and delete by number then hit every matching row.
        db.execSQL(Datenabfrage);
    }

    /**
     * Methode, um die SQLite-Datenbank in der Android-Programmierung neu zu erstellen
     *
     * @param db         die Datenbank, die aktualisiert wird
     * @param oldVersion die alte Version der Datenbank
     * @param newVersion die neue Version der Datenbank
     */
    @Override
    // überschreibt Methode onUpgrade von der Superklasse SQLiteOpenHelper
    // ...wird aufgerufen, wenn die Versionsnummer der Datenbank erhöht wird
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // copyDatabase declares IOException, which onUpgrade cannot throw, so it is wrapped and
        // aborts the upgrade.
        try {
            // db vom assets Ordner ins internal storage kopieren
            copyDatabase();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // löscht die vorhandene Datenbanktabelle (wenn sie existiert) und führt die onCreate-Methode auf db durch
        db.execSQL("DROP TABLE IF EXISTS " + Tabelle_Name);
        // Reusing onCreate keeps the table definition in one place.
        onCreate(db);
    }

    /**
     * Diese Methode fügt einen neuen Punkt zur Datenbank hinzu,
     * indem sie die übergebenen Daten in ein ContentValues-Objekt speichert und dieses Objekt dann in die Datenbank einfügt.
     * Gibt das Einfügen -1 zurück, wird eine Fehlermeldung angezeigt, sonst eine Bestätigung.
     */

    public void PunktHinzufuegen(String Punktnummer, double Ostwert, double Nordwert, double Höhe, String Niveau, String weitereAngabe) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Spalte_Punktnummer, Punktnummer);
        cv.put(Spalte_Ostwert, Ostwert);
        cv.put(Spalte_Nordwert, Nordwert);
        cv.put(Spalte_Höhe, Höhe);
        cv.put(Spalte_Niveau, Niveau);
        cv.put(Spalte_weitereAngabe, weitereAngabe);
       // SQLiteDatabase.insert returns -1 when the row could not be written.
       if (db.insert(Tabelle_Name,null,cv)==-1) {
           Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
       } else {
           Toast.makeText(context, R.string.database_point_added, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same insert as PunktHinzufuegen, but it shows nothing, so the caller gets no sign of a
     * failed insert.
     */
    public void PunktHinzufuegenKeinToast(String Punktnummer, double Ostwert, double Nordwert, double Höhe, String Niveau, String weitereAngabe) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Spalte_Punktnummer, Punktnummer);
        cv.put(Spalte_Ostwert, Ostwert);
        cv.put(Spalte_Nordwert, Nordwert);
        cv.put(Spalte_Höhe, Höhe);
        cv.put(Spalte_Niveau, Niveau);
        cv.put(Spalte_weitereAngabe, weitereAngabe);
        db.insert(Tabelle_Name,null,cv);
    }

    public List<String> getPunktnummern() {
        List<String> punktnummern = new ArrayList<>();

        Cursor cursor = AllePunkte();
        // On an empty table moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                // Index 0 is Punktnummer because it is the first column in CREATE TABLE and SELECT
                // * keeps that order.
                String punktnummer = cursor.getString(0);
                punktnummern.add(punktnummer);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return punktnummern;
    }

    /**
     * Zweck: Liest Einträge aus der Datenbank und speichert diese in einem Cursor-Objekt...
     * ...zum Übertragen in die Liste - ALLE Punkte
     */
    // Methode AllePunkte definiert, die einen Cursor zurückgibt
    Cursor AllePunkte (){
        // String Datenabfrage wird definiert, der die gesamte Tabelle auswählt
        String Datenabfrage = "SELECT * FROM " + Tabelle_Name;
        // SQLiteDatabase-Objekt erstellt, der die "db" Datenbankinstanz referenziert
        // db wird auf lesbaren Datenbank-Handle gesetzt
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        Cursor cursor = null;
        // Abfrage wird an die Datenbank gesendet...
        if (db != null) {
            // ...mithilfe einer Raw Abfrage, wobei cursor auf das Ergebnis gesetzt wird
            cursor = db.rawQuery(Datenabfrage, null);

        }
        // Ergebnis der Abfrage wird zurückgegeben
        return cursor;
    }
    /**
     * Zweck: Liest Einträge aus der Datenbank und speichert diese in einem Cursor-Objekt...
     * ...zum Übertragen in die Liste - BESTIMMTER Punkt
     */
    /// Methode BestimmterPunkt definieren, die einen Cursor zurückgibt
    Cursor BestimmterPunkt(String punktnummer) {
        // The number is bound through the placeholder, so it is passed as a value and not as part
        // of the SQL text.
        String Datenabfrage = "SELECT * FROM " + Tabelle_Name + " WHERE " + Spalte_Punktnummer + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.rawQuery(Datenabfrage, new String[]{String.valueOf(punktnummer)});
        }
        return cursor;
    }

    /**
     * Ziel: Spalteninhalt ändern bzw. hinzufügen
     * Voraussetzungen: Spaltenname + Inhalt
     **/
    // Methode zum Aktualisieren des Punkts mit übergebenen Parametern
    void PunktAktualisieren(String Punktnummer, double Ostwert, double Nordwert, double Höhe, int Niveau, String weitereAngabe) {
        // Datenbank mit "write"-Zugriff öffnen um auf die Datenbank zugreifen u. Einträge ändern zu können
        SQLiteDatabase db = this.getWritableDatabase();
        // erzeugen eines neuen ContentValues Objekts "cv" welches die Werte der zu ändernden Spalten enthält
        ContentValues cv = new ContentValues();
        cv.put(Spalte_Punktnummer, Punktnummer);
        cv.put(Spalte_Ostwert, Ostwert);
        cv.put(Spalte_Nordwert, Nordwert);
        cv.put(Spalte_Höhe, Höhe);
        // Niveau arrives as an int here; the TEXT column stores it as text, as the inserts do.
        cv.put(Spalte_Niveau, Niveau);
        cv.put(Spalte_weitereAngabe, weitereAngabe);
        // Änderungen in die DB eintragen
        // wird keine Zeile geändert (0), wird eine Fehlermeldung als TOAST ausgegeben
        if (db.update(Tabelle_Name,cv,"Punktnummer=?",new String[]{Punktnummer})==0) {Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();}
        // wenn kein Fehler auf ein Update hinweisen, dass der Punkt geupdatet wurde...
        else {Toast.makeText(context, R.string.database_point_updated, Toast.LENGTH_SHORT).show();}
    }

    void PunktLoeschen (String Punktnummer) {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete returns the number of removed rows, so zero means no row had this number.
        if (db.delete(Tabelle_Name,"Punktnummer=?",new String[]{Punktnummer})==0) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.database_point_deleted, Toast.LENGTH_SHORT).show();
        }
    }

    void AllePunkteLoeschen() {
        SQLiteDatabase db = this.getWritableDatabase();
        final String[] Tables = {Tabelle_Name};
        // All deletes run in one transaction, so the table is emptied completely or not at all.
        db.beginTransaction();
        try {
            for (String tableName : Tables) {
                // Null where clause removes every row of the table.
                db.delete(tableName, null, null);
            }
            // Without this call endTransaction rolls the deletes back, which is what happens after
            // a caught exception.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // This closes the helper's shared handle; the next getWritableDatabase call opens it
            // again.
            db.close();
        }
    }

    /**
     * Methode zum Kopieren der Datenbank vom assets Ordner ins internal storage
     */
    public void copyDatabase() throws IOException {
        //Die vorhandene DB im Geräte-Speicher öffnen
        File dbFile = new File(Datenbank_Pfad + Datenbank_Name);

        //Wenn db-Datei nicht existiert, das assets-Ordner db in den Geräte-Speicher kopieren
        if (!dbFile.exists()) {

            //Pfad ggf. neu erstellen
            File dbFolder = new File(Datenbank_Pfad);
            // mkdirs also creates any missing parent folders.
            if (!dbFolder.exists()) {
                dbFolder.mkdirs();
            }

            //db von assets-Ordner holen
            InputStream dbFromAssets = context.getAssets().open(Datenbank_Name);
            //im Geräte-Speicher öffnen & beschreiben
            OutputStream dbToDevice = Files.newOutputStream(dbFile.toPath());

            // db transferieren
            byte[] buffer = new byte[1024];
            // The loop ends when read returns -1 at the end of the asset.
            for (int length; (length = dbFromAssets.read(buffer)) > 0; ) {
                dbToDevice.write(buffer, 0, length);
            }

            //Schließen
            dbToDevice.flush();
            dbToDevice.close();
            dbFromAssets.close();

            // This message only appears when a copy actually happened, since an existing file
            // skips the whole block.
            Toast.makeText(context, R.string.database_initialised, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * gebräuchliche Methode um db auch nach onCreate oder onUpgrade verwenden zu können
     */
    public SQLiteDatabase openDatabase() throws SQLiteException {
        // Opens the file at Datenbank_Pfad directly, without the helper's version check or
        // onCreate; a missing file makes this throw.
        return SQLiteDatabase.openDatabase(Datenbank_Pfad + Datenbank_Name, null, SQLiteDatabase.OPEN_READWRITE);
    }

}
