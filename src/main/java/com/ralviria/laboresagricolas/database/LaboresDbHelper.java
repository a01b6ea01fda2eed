/*
 * Keeps the app's local SQLite store. One helper builds and upgrades the schema, and its methods
 * read and write two groups of tables: the numbered catalog tables, and the tables of captured
 * work (machinery lines with their personnel and lost time, hand labor, attendance, efficiencies,
 * rented machinery and trips). Each data method takes a connection from getWritableDatabase into
 * the shared database field and builds its statement in the shared sql field. It closes the
 * connection before returning normally, so no connection stays open between calls. Machinery
 * children find their line through IdLabor. Pending rows are turned into JSON strings, and
 * separate methods then set their Transferido flags.
 */
package com.ralviria.laboresagricolas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;

import com.ralviria.laboresagricolas.model.CatalogItem;
import com.ralviria.laboresagricolas.model.Detail;
import com.ralviria.laboresagricolas.model.Expense;
import com.ralviria.laboresagricolas.model.Haul;
import com.ralviria.laboresagricolas.model.Labor;
import com.ralviria.laboresagricolas.model.RentedMachinery;
import com.ralviria.laboresagricolas.model.Transport;
import com.ralviria.laboresagricolas.model.Worker;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.model.Workday;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper. The framework calls onCreate when the file has no schema yet, and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. Both receive the database to
 * work on.
 */
public class LaboresDbHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper. The constructor always uses it, so every instance of
     * this helper opens the same file.
     */
    static final String DATABASE_NAME = "laboresagricolas.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing file the next time
     * it is opened. onUpgrade then adds missing tables and the HorasExtras column without dropping
     * stored rows.
     */
    static final int DATABASE_VERSION = 16;

    /**
     * Connection shared by the data methods. Each one reassigns it from getWritableDatabase and
     * closes it before returning, so between calls it holds a closed connection, or null before
     * the first call.
     */
    private SQLiteDatabase database;
    /**
     * Scratch text for the statement each method builds. Every method overwrites it before use, so
     * nothing in it carries from one call to the next.
     */
    private String sql;

    /**
     * The superclass gets DATABASE_NAME and DATABASE_VERSION, so the file and the schema version
     * come from the constants. Only the context and the cursor factory come from the caller.
     */
    public LaboresDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Runs when the file has no schema yet, and again on a scratch in-memory database inside
     * onUpgrade. The catalog tables are made before the work tables, although no foreign keys tie
     * the two groups together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // CREACION DE TABLAS MAESTRO

        createTables(db);

        // CREACION DE TABLAS derivadas de la operacion

        createLaborTables(db);
    }

    /**
     * For any version change this makes the tables of the current schema that the file lacks, and
     * adds the HorasExtras column to tbllaboresmanodeobra when that table has none. No table is
     * dropped, so stored rows remain.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An in-memory database made with a null factory receives the full current schema from
        // onCreate. The DROP statements in onCreate then touch only this scratch copy, so the rows
        // stored in db stay where they are.
        SQLiteDatabase current = SQLiteDatabase.create(null);
        onCreate(current);
        // Only table names starting with tbl are copied. That leaves out sqlite_sequence, the
        // table SQLite keeps for AUTOINCREMENT counters, which would fail if created again by
        // hand.
        Cursor tables = current.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name LIKE 'tbl%'", null);
        while (tables.moveToNext()) {
            // SQLite stores each create statement with its leading spaces removed and its first
            // keywords written as CREATE TABLE, so replaceFirst finds them at the start of the
            // text. With IF NOT EXISTS, tables already in the file are skipped and only the
            // missing ones are created.
            db.execSQL(tables.getString(0).replaceFirst("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        }
        // The cursor and the scratch database are closed before db is checked. Closing current
        // discards the in-memory copy and its schema.
        tables.close();
        current.close();
        // LIMIT 0 returns no rows but still reports the table's columns, which is all
        // getColumnIndex needs. The table exists here because the loop above created it if it was
        // missing.
        Cursor columns = db.rawQuery("SELECT * FROM tbllaboresmanodeobra LIMIT 0", null);
        // An existing tbllaboresmanodeobra keeps its old columns under CREATE TABLE IF NOT EXISTS.
        // A file from before HorasExtras gets -1 here and the column is added. A table just copied
        // from the current schema already has it and is left alone.
        if (columns.getColumnIndex("HorasExtras") < 0) {
            addHorasExtrasColumn(db);
        }
        columns.close();
    }

    /**
     * Adds HorasExtras as a nullable TEXT column. Rows already present read NULL in it, which SUM
     * skips and Cursor.getString returns as null.
     */
    private void addHorasExtrasColumn(SQLiteDatabase db) {

        sql = "";
        sql = " ALTER TABLE tbllaboresmanodeobra ADD HorasExtras TEXT; ";
        db.execSQL(sql);
    }

    /**
     * Drops and recreates the tables that hold captured work, so their rows are lost whenever this
     * runs on a database that has them. onUpgrade runs it only through onCreate on the scratch
     * database, never on the stored file.
     */
    private void createLaborTables(SQLiteDatabase db) {

        //LINEAS
        sql = " DROP TABLE IF EXISTS tbllaboresagricolasmaquinaria";
        // Each table is dropped before the plain CREATE TABLE statements below, so a second run on
        // the same database does not fail on a table that already exists.
        db.execSQL(sql);

        //TIEMPO PERDIDO
        sql = " DROP TABLE IF EXISTS tbllaborestiempoperdido";
        db.execSQL(sql);

        //PERSONAL
        sql = " DROP TABLE IF EXISTS tbllaborespersonal";
        db.execSQL(sql);

        // tbllasistenciapersonal is dropped with the personnel tables. Its create statement is the
        // first one below.
        sql = " DROP TABLE IF EXISTS tbllasistenciapersonal";
        db.execSQL(sql);

        //MANO DE OBRA
        sql = " DROP TABLE IF EXISTS tbllaboresmanodeobra";
        db.execSQL(sql);

        //EFICIENCIAS
        sql = " DROP TABLE IF EXISTS tbllaboresagricolaseficiencias";
        db.execSQL(sql);

        //MAQUINARIA RENTADA
        sql = " DROP TABLE IF EXISTS tblmaquinariarentada";
        db.execSQL(sql);

        //VIAJES PALANGANA
        sql = " DROP TABLE IF EXISTS tblviajepalangana";
        db.execSQL(sql);

        //ASISTENCIA
        sql = "";
        // One row per employee check-in. Other methods match it on NumeroDeEmpleado and the exact
        // Fecha text. Finalizar starts at 0, and setAsistenciaFinalizar rewrites it for a whole
        // date at once.
        sql = " CREATE TABLE tbllasistenciapersonal ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,NumeroDeEmpleado TEXT ";
        sql = sql + " ,Fecha TEXT ";
        sql = sql + " ,Latitud TEXT";
        sql = sql + " ,Longitud TEXT";
        sql = sql + " ,Finalizar INTEGER DEFAULT 0";
        sql = sql + " ) ";
        db.execSQL(sql);


        //LINEAS

        sql = "";
        // Each row is one machinery line, and NumeroDeDocumento groups lines into a document. The
        // local Id is what tbllaborespersonal.IdLabor and tbllaborestiempoperdido.IdLabor point to
        // in the joins, deletes and transfer updates.
        sql = " CREATE TABLE tbllaboresagricolasmaquinaria ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,NumeroDeDocumento INTEGER ";
        sql = sql + " ,ClaveDeLabor TEXT ";
        sql = sql + " ,Fecha TEXT ";
        sql = sql + " ,TipoMaquina TEXT ";
        sql = sql + " ,Contratista TEXT ";
        sql = sql + " ,Contrato INTEGER ";
        sql = sql + " ,OperadorMaquina TEXT ";
        sql = sql + " ,IdMaquina TEXT ";
        sql = sql + " ,Implemento TEXT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        // Readings and hours are TEXT. SUM and the arithmetic in the summary queries read text
        // that looks like a number as that number, so '7.5' counts as 7.5, while text that is not
        // a number counts as 0.
        sql = sql + " ,LecturaInicialHorometro TEXT ";
        sql = sql + " ,LecturaFinalHorometro TEXT ";
        sql = sql + " ,Horas TEXT ";
        sql = sql + " ,Area TEXT ";
        sql = sql + " ,Observaciones TEXT ";
        sql = sql + " ,CaudalimetroInicial TEXT ";
        sql = sql + " ,CaudalimetroFinal TEXT ";
        sql = sql + " ,HorasCaudalimetro TEXT ";
        sql = sql + " ,Latitud TEXT";
        sql = sql + " ,Longitud TEXT";
        // IdLaborAgricolaMaquinaria and Transferido start at 0. No insert in this class sets them,
        // and Transferido changes only through setTransferidoByDocumento.
        sql = sql + " ,IdLaborAgricolaMaquinaria INTEGER DEFAULT 0";
        sql = sql + " ,Transferido INTEGER DEFAULT 0 ";
        sql = sql + " ) ";
        db.execSQL(sql);

        //TIEMPO PERDIDO
        sql = "";
        // Lost-time entries. IdLabor holds the local Id of the owning machinery line, which the
        // deletes and JSON queries join on. IdLaborAgricolaMaquinaria holds a separate value
        // copied from the worker model.
        sql = " CREATE TABLE tbllaborestiempoperdido ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,NumeroDeDocumento INTEGER ";
        sql = sql + " ,IdLabor INTEGER";
        sql = sql + " ,IdLaborAgricolaMaquinaria INTEGER ";
        sql = sql + " ,OrdenDeTrabajoMaquinaria INTEGER ";
        sql = sql + " ,IdMaquina TEXT";
        sql = sql + " ,ClaveTiempoPerdido TEXT";
        sql = sql + " ,HoraInicial TEXT";
        sql = sql + " ,HoraFinal TEXT";
        sql = sql + " ,Horas TEXT ";
        // The column keeps the spelling IdLaborAgricolaMaquinariaTiempoPerdio, and
        // getLaborTiempoPerdidoByLabor reads it by that exact name. Renaming it here means
        // changing that reader too.
        sql = sql + " ,IdLaborAgricolaMaquinariaTiempoPerdio INTEGER DEFAULT 0 ";
        sql = sql + " ,Transferido INTEGER DEFAULT 0";
        sql = sql + " ) ";
        db.execSQL(sql);

        //PERSONAL
        sql = "";
        // Personnel assigned to a machinery line through IdLabor. The three hour columns are TEXT,
        // and the summary queries add them together per line.
        sql = " CREATE TABLE tbllaborespersonal ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,IdLabor INTEGER ";
        sql = sql + " ,IdLaborAgricolaMaquinaria INTEGER ";
        sql = sql + " ,NumeroDeEmpleado TEXT ";
        sql = sql + " ,Caporal TEXT ";
        sql = sql + " ,TipoDeOperador TEXT ";
        sql = sql + " ,TipoDeLabor TEXT ";
        sql = sql + " ,Trato TEXT ";
        sql = sql + " ,HorasOrdinarias TEXT ";
        sql = sql + " ,HorasDobles TEXT ";
        sql = sql + " ,HorasExtras TEXT ";
        sql = sql + " ,Cantidad TEXT ";
        sql = sql + " ,IdLaborAgricolaMaquinariaPersonal INTEGER DEFAULT 0 ";
        sql = sql + " ,Transferido INTEGER DEFAULT 0";
        sql = sql + " ) ";
        db.execSQL(sql);

        //MANO DE OBRA
        sql = "";
        // Hand-labor rows, each one holding an employee, cost center, labor key and trato under a
        // document number. These rows have no parent table, so their documents are grouped only by
        // NumeroDeDocumento.
        sql = " CREATE TABLE tbllaboresmanodeobra ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Fecha TEXT";
        sql = sql + " ,NumeroDeDocumento INTEGER";
        sql = sql + " ,NumeroDeEmpleado TEXT";
        sql = sql + " ,Caporal TEXT";
        sql = sql + " ,ClaveDeLabor TEXT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        sql = sql + " ,Horas TEXT";
        // HorasExtras is also added by onUpgrade to files created before it existed, so any change
        // to this column needs the same change there.
        sql = sql + " ,HorasExtras TEXT";
        sql = sql + " ,Trato TEXT";
        sql = sql + " ,Cantidad TEXT";
        sql = sql + " ,Area TEXT";
        sql = sql + " ,Observaciones TEXT";
        sql = sql + " ,Latitud TEXT";
        sql = sql + " ,Longitud TEXT";
        // Transferido and Finalizado are 0/1 flags. The summaries take MAX over them, so one
        // flagged row marks the whole group.
        sql = sql + " ,Transferido INTEGER DEFAULT 0";
        sql = sql + " ,Finalizado INTEGER DEFAULT 0";
        sql = sql + " ) ";
        db.execSQL(sql);

        //EFICIENCIA
        sql = "";
        // Allowed Trato values per ClaveDeLabor. isEficienciaValid checks a typed pair against it.
        // The hand-labor JSON takes Manual from the matching row, or 0 when there is none.
        sql = " CREATE TABLE tbllaboresagricolaseficiencias ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Trato TEXT";
        sql = sql + " ,Descripcion TEXT";
        sql = sql + " ,ClaveDeLabor TEXT";
        sql = sql + " ,Manual INTEGER DEFAULT 0";
        sql = sql + " ) ";
        db.execSQL(sql);

        //MAQUINARIA RENTADA
        sql = "";
        // Rented machinery entries have no child tables. They are turned into JSON and flagged one
        // by one or by lists of Ids, not by document.
        sql = " CREATE TABLE tblmaquinariarentada ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoFacturacion TEXT ";
        sql = sql + " ,TipoDeServicio INTEGER ";
        sql = sql + " ,Proveedor TEXT ";
        sql = sql + " ,Fecha TEXT ";
        sql = sql + " ,PagoHRS INTEGER ";
        sql = sql + " ,OrigenDestino INTEGER ";
        sql = sql + " ,Maquinaria TEXT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        sql = sql + " ,ClaveDeLabor TEXT ";
        sql = sql + " ,HorometroInicial TEXT ";
        sql = sql + " ,HorometroFinal TEXT ";
        sql = sql + " ,Area TEXT ";
        sql = sql + " ,Cantidad TEXT ";
        sql = sql + " ,Latitud TEXT";
        sql = sql + " ,Longitud TEXT";
        sql = sql + " ,Transferido INTEGER DEFAULT 0 ";
        sql = sql + " ) ";
        db.execSQL(sql);

        //VIAJE PALANGANA
        sql = "";
        // Trip records. Envio is checked for an existing value by existsViajeEnvio. TipoDePago,
        // Material, Origen, Piloto and Vehiculo get their descriptions from catalogs when trips
        // are listed by date.
        sql = " CREATE TABLE tblviajepalangana ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Fecha TEXT ";
        sql = sql + " ,Vehiculo TEXT ";
        sql = sql + " ,Envio INTEGER ";
        sql = sql + " ,TipoDePago INTEGER ";
        sql = sql + " ,Piloto TEXT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        sql = sql + " ,ClaveDeLabor TEXT ";
        sql = sql + " ,Origen TEXT ";
        sql = sql + " ,Destino TEXT ";
        sql = sql + " ,HubodometroInicial TEXT ";
        sql = sql + " ,HubodometroFinal TEXT ";
        sql = sql + " ,Distancia TEXT ";
        sql = sql + " ,Material INTEGER";
        sql = sql + " ,Observaciones TEXT";
        sql = sql + " ,Latitud TEXT";
        sql = sql + " ,Longitud TEXT";
        sql = sql + " ,Transferido INTEGER DEFAULT 0 ";
        sql = sql + " ) ";
        db.execSQL(sql);

    }

    /**
     * Drops and recreates the eighteen numbered catalog tables and tblactualizacionmaestros,
     * wiping their rows. Being private, it is reached only from onCreate.
     */
    private void createTables(SQLiteDatabase db) {

        // The drops come first so that the plain CREATE TABLE statements below succeed on a
        // database that already holds these tables.
        sql = " DROP TABLE IF EXISTS tblclavestiempoperdido";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblclavesdelabor";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblcentrosdecosto";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblpersonal";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblimplemento";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblmaquinaria";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbltipooperador";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbltipolabor";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbltrato";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblclavesdelaborriego";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblactualizacionmaestros";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbltipofacturacion";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbltiposervicio";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblproveedor";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblorigiendestino";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbltipopago";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblorigen";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tbldestino";
        db.execSQL(sql);

        sql = " DROP TABLE IF EXISTS tblmateriales";
        db.execSQL(sql);

        sql = "";
        // Catalog 1 in the numbered catalog methods. Every catalog table has a code column and a
        // Descripcion, and the queries rename the code column to Codigo so one reader loop fits
        // all of them.
        sql = " CREATE TABLE tblclavestiempoperdido ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,ClaveTiempoPerdido TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 2. TipoDeLote links a labor key to the cost centers of the same lot type, which
        // validateCentroDeCostoClave joins on.
        sql = " CREATE TABLE tblclavesdelabor ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoDeLote TEXT ";
        sql = sql + " ,ClaveDeLabor TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 3. The first three characters of CentroDeCosto act as a prefix in
        // getCentrosDeCostoPrefijos and getCentrosDeCostoByPrefijo. Area is filled from the
        // catalog item's description field.
        sql = " CREATE TABLE tblcentrosdecosto ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoDeLote TEXT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ,Area TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 4. It is also the name source for employees, foremen and pilots in the joined
        // listings, keyed by NumeroDeEmpleado.
        sql = " CREATE TABLE tblpersonal ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,NumeroDeEmpleado TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 5, implements keyed by CentroDeCosto.
        sql = " CREATE TABLE tblimplemento ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 6. Transportista holds a Proveedor code that getTransportistasByMaquinaria joins
        // to tblproveedor, and the trip listing takes vehicle names from this table.
        sql = " CREATE TABLE tblmaquinaria ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,CentroDeCosto TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ,Transportista TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalogs 7, 8 and 9 (this table and the next two) are listed in Id order, which is the
        // order their rows were inserted, rather than by code.
        sql = " CREATE TABLE tbltipooperador ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoOperador TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        sql = " CREATE TABLE tbltipolabor ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoLabor TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        sql = " CREATE TABLE tbltrato ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Trato TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 10, a second list of labor keys with no TipoDeLote column.
        sql = " CREATE TABLE tblclavesdelaborriego ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,ClaveDeLabor TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Not one of the numbered catalogs. insertActualizacionMaestro adds a row per call, and
        // existsActualizacionMaestro checks whether any row has a given Fecha.
        sql = " CREATE TABLE tblactualizacionmaestros ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Fecha TEXT ";
        sql = sql + " ,TipoMaestro INTEGER ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 15. TipoDeFactura is the code that tbltiposervicio.TipoFacturacion and
        // tblmaquinariarentada.TipoFacturacion refer to.
        sql = " CREATE TABLE tbltipofacturacion ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoDeFactura TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 16. Each service type belongs to a billing type through TipoFacturacion, and
        // nothing makes TipoDeServicio unique, so one service code can appear under several
        // billing types.
        sql = " CREATE TABLE tbltiposervicio ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoDeServicio TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ,TipoFacturacion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 17. These suppliers are also the carriers that tblmaquinaria.Transportista
        // points to.
        sql = " CREATE TABLE tblproveedor ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Proveedor TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 18. Its code column is INTEGER, so listing it sorts numerically, unlike the
        // catalogs with TEXT codes.
        sql = " CREATE TABLE tblorigiendestino ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,OrigenDestino INTEGER ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 11. TipoDePago is INTEGER, like the matching column in tblviajepalangana that
        // the trip listing joins on.
        sql = " CREATE TABLE tbltipopago ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,TipoDePago INTEGER ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 12, the origins a trip can start from.
        sql = " CREATE TABLE tblorigen ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Origen TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 13. Each destination names its Origen, which getDestinosByOrigen filters on.
        sql = " CREATE TABLE tbldestino ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Destino TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ,Origen TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);

        sql = "";
        // Catalog 14. Material is TEXT here but INTEGER in tblviajepalangana. In the trip join,
        // SQLite applies numeric affinity to the TEXT side, so a stored '3' matches 3.
        sql = " CREATE TABLE tblmateriales ( ";
        sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
        sql = sql + " ,Material TEXT ";
        sql = sql + " ,Descripcion TEXT ";
        sql = sql + " ) ";
        db.execSQL(sql);
    }


    /**
     * Text for display with the schema number, for example "Version de BD: 16".
     */
    public String getDatabaseVersion(){
        return "Version de BD: "+DATABASE_VERSION;
    }

    // ****************************************************************************************************
    // LABORES
    // ****************************************************************************************************

    /*
    Metodo: isCatalogCodeValid()
    Params: int Catalog, EditText Code
    Return: Boolean
    Descripcion: Verifica que el codigo capturado exista en un catalogo
    */
    public Boolean isCatalogCodeValid(int catalog, EditText codeText) {

        // Reads use getWritableDatabase like every method here. The connection is closed at the
        // end, so each call opens it again.
        database = this.getWritableDatabase();

        sql = "";
        // Catalog numbers: 1 lost-time keys, 2 labor keys, 3 cost centers, 4 personnel, 5
        // implements, 6 machinery, 7 operator types, 8 labor types, 9 tratos, 10
        // tblclavesdelaborriego, 11 payment types, 12 origins, 13 destinations, 14 materials, 15
        // billing types, 16 service types, 17 suppliers, 18 tblorigiendestino. insertCatalogItem,
        // clearCatalogTable and getCatalogItems use the same numbers.
        switch (catalog) {
            case 1:
                sql = " SELECT Id, ClaveTiempoPerdido as Codigo, Descripcion ";
                sql += " FROM tblclavestiempoperdido";
                sql += " WHERE ClaveTiempoPerdido = ?";
                break;
            case 2:
                sql = " SELECT Id, ClaveDeLabor as Codigo, Descripcion ";
                sql += " FROM tblclavesdelabor";
                sql += " WHERE ClaveDeLabor =  ?";
                break;
            case 3:
                sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion ";
                sql += " FROM tblcentrosdecosto";
                sql += " WHERE CentroDeCosto = ?";
                break;
            case 4:
                sql = " SELECT Id, NumeroDeEmpleado as Codigo, Descripcion ";
                sql += " FROM tblpersonal";
                sql += " WHERE NumeroDeEmpleado =  ?";
                break;
            case 5:
                sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion ";
                sql += " FROM tblimplemento";
                sql += " WHERE CentroDeCosto = ?";
                break;
            case 6:
                sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion ";
                sql += " FROM tblmaquinaria";
                sql += " WHERE CentroDeCosto = ?";
                break;
            case 7:
                sql = " SELECT Id, TipoOperador as Codigo, Descripcion ";
                sql += " FROM tbltipooperador";
                sql += " WHERE TipoOperador = ?";
                break;
            case 8:
                sql = " SELECT Id, TipoLabor as Codigo, Descripcion ";
                sql += " FROM tbltipolabor";
                sql += " WHERE TipoLabor = ?";
                break;
            case 9:
                sql = " SELECT Id, Trato as Codigo, Descripcion ";
                sql += " FROM tbltrato";
                sql += " WHERE Trato = ?";
                break;
            case 10:
                sql = " SELECT Id, ClaveDeLabor as Codigo, Descripcion ";
                sql += " FROM tblclavesdelaborriego";
                sql += " WHERE ClaveDeLabor =  ?";
                break;
            case 11:
                sql = " SELECT Id, TipoDePago as Codigo, Descripcion ";
                sql += " FROM tbltipopago";
                sql += " WHERE TipoDePago =  ?";
                break;
            case 12:
                sql = " SELECT Id, Origen as Codigo, Descripcion ";
                sql += " FROM tblorigen";
                sql += " WHERE Origen =  ?";
                break;
            case 13:
                sql = " SELECT Id, Destino as Codigo, Descripcion ";
                sql += " FROM tbldestino";
                sql += " WHERE Destino =  ?";
                break;
            case 14:
                sql = " SELECT Id, Material as Codigo, Descripcion ";
                sql += " FROM tblmateriales";
                sql += " WHERE Material =  ?";
                break;
            case 15:
                sql = " SELECT Id, TipoDeFactura as Codigo, Descripcion ";
                sql += " FROM tbltipofacturacion";
                sql += " WHERE TipoDeFactura =  ?";
                break;
            case 16:
                sql = " SELECT Id, TipoDeServicio as Codigo, Descripcion ";
                sql += " FROM tbltiposervicio";
                sql += " WHERE TipoDeServicio =  ?";
                break;
            case 17:
                sql = " SELECT Id, Proveedor as Codigo, Descripcion ";
                sql += " FROM tblproveedor";
                sql += " WHERE Proveedor =  ?";
                break;
            case 18:
                sql = " SELECT Id, OrigenDestino as Codigo, Descripcion ";
                sql += " FROM tblorigiendestino";
                sql += " WHERE OrigenDestino =  ?";
                break;
        }

        // el codigo capturado se pasa como parametro de la consulta
        String[] args = sql.isEmpty() ? null : new String[]{codeText.getText().toString()};
        // The typed code is bound as a parameter, so any quotes in it are compared literally.
        // Matching is exact text with no trimming, so '12 ' does not find '12'. For the INTEGER
        // codes of catalogs 11 and 18 the bound text takes numeric affinity, so '07' finds 7.
        Cursor cursor = database.rawQuery(sql, args);

        boolean isCatalogCodeValid;
        // Any matching row counts, so a code stored twice still validates. On a miss the field
        // shows an error and takes focus. Because it touches the EditText, this method has to run
        // on the thread that owns the view.
        if (cursor.getCount() > 0) {
            codeText.setError(null);
            isCatalogCodeValid =  true;
        } else {
            codeText.setError("Codigo no Encontrado");
            codeText.requestFocus();
            isCatalogCodeValid =  false;
        }

        cursor.close();
        database.close();
        return isCatalogCodeValid;
    }

    /*
    Metodo: insertCatalogItem()
    Params: WorkRecord workRecord, int Catalog
    Return: void
    Descripcion: Inserta un registro en el catalogo indicado
    */
    public void insertCatalogItem(WorkRecord workRecord, int catalog) {
        // Descripcion always comes from getName. Each case below puts getCode into the catalog's
        // own key column, and some catalogs take one more field from the item.
        ContentValues contentValues = new ContentValues();
        contentValues.put("Descripcion", workRecord.getName());

        database = this.getWritableDatabase();
        // Extra fields by catalog: getUnit goes to TipoDeLote for 2 and 3, getDescription to Area
        // for 3, getStatus to Transportista for 6, getCategory to Origen for 13 and getType to
        // TipoFacturacion for 16. The filtered getters read these values back into the same
        // WorkRecord fields.
        switch (catalog) {
            case 1:
                contentValues.put("ClaveTiempoPerdido", workRecord.getCode());
                // insert reports a failed row by returning -1 instead of throwing. This method
                // returns void, so that result stays inside it.
                database.insert("tblclavestiempoperdido", null, contentValues);
                break;
            case 2:
                contentValues.put("ClaveDeLabor", workRecord.getCode());
                contentValues.put("TipoDeLote", workRecord.getUnit());
                database.insert("tblclavesdelabor", null, contentValues);
                break;
            case 3:
                contentValues.put("CentroDeCosto", workRecord.getCode());
                contentValues.put("TipoDeLote", workRecord.getUnit());
                contentValues.put("Area", workRecord.getDescription());
                database.insert("tblcentrosdecosto", null, contentValues);
                break;
            case 4:
                contentValues.put("NumeroDeEmpleado", workRecord.getCode());
                database.insert("tblpersonal", null, contentValues);
                break;
            case 5:
                contentValues.put("CentroDeCosto", workRecord.getCode());
                database.insert("tblimplemento", null, contentValues);
                break;
            case 6:
                contentValues.put("CentroDeCosto", workRecord.getCode());
                contentValues.put("Transportista", workRecord.getStatus());
                database.insert("tblmaquinaria", null, contentValues);
                break;
            case 7:
                contentValues.put("TipoOperador", workRecord.getCode());
                database.insert("tbltipooperador", null, contentValues);
                break;
            case 8:
                contentValues.put("TipoLabor", workRecord.getCode());
                database.insert("tbltipolabor", null, contentValues);
                break;
            case 9:
                contentValues.put("Trato", workRecord.getCode());
                database.insert("tbltrato", null, contentValues);
                break;
            case 10:
                contentValues.put("ClaveDeLabor", workRecord.getCode());
                database.insert("tblclavesdelaborriego", null, contentValues);
                break;
            case 11:
                contentValues.put("TipoDePago", workRecord.getCode());
                // Putting Descripcion again replaces it with the same getName value set at the
                // top, so cases 11 to 18 store exactly what the earlier cases store for it.
                contentValues.put("Descripcion", workRecord.getName());

                database.insert("tbltipopago", null, contentValues);
                break;
            case 12:
                contentValues.put("Origen", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                database.insert("tblorigen", null, contentValues);
                break;
            case 13:
                contentValues.put("Destino", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                contentValues.put("Origen", workRecord.getCategory());
                database.insert("tbldestino", null, contentValues);
                break;
            case 14:
                contentValues.put("Material", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                database.insert("tblmateriales", null, contentValues);
                break;
            case 15:
                contentValues.put("TipoDeFactura", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                database.insert("tbltipofacturacion", null, contentValues);
                break;

            case 16:
                contentValues.put("TipoDeServicio", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                contentValues.put("TipoFacturacion", workRecord.getType());
                database.insert("tbltiposervicio", null, contentValues);
                break;
            case 17:
                contentValues.put("Proveedor", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                database.insert("tblproveedor", null, contentValues);
                break;
            case 18:
                contentValues.put("OrigenDestino", workRecord.getCode());
                contentValues.put("Descripcion", workRecord.getName());
                database.insert("tblorigiendestino", null, contentValues);
                break;
        }

        // A catalog number outside 1 to 18 matches no case, so the connection is opened and closed
        // without writing anything.
        database.close();
    }

    /*
    Metodo: clearCatalogTable()
    Params: int Catalog
    Return: void
    Descripcion: Limpia un catalogo
    */
    public void clearCatalogTable(int catalog) {

        database = this.getWritableDatabase();
        // A null where clause deletes every row. Because the tables use AUTOINCREMENT, rows
        // inserted after a clear get Ids above the old highest one, since sqlite_sequence is not
        // reset. Numbers outside 1 to 18 delete nothing.
        switch (catalog) {
            case 1:
                database.delete("tblclavestiempoperdido", null, null);
                break;
            case 2:
                database.delete("tblclavesdelabor", null, null);
                break;
            case 3:
                database.delete("tblcentrosdecosto", null, null);
                break;
            case 4:
                database.delete("tblpersonal", null, null);
                break;
            case 5:
                database.delete("tblimplemento", null, null);
                break;
            case 6:
                database.delete("tblmaquinaria", null, null);
                break;
            case 7:
                database.delete("tbltipooperador", null, null);
                break;
            case 8:
                database.delete("tbltipolabor", null, null);
                break;
            case 9:
                database.delete("tbltrato", null, null);
                break;
            case 10:
                database.delete("tblclavesdelaborriego", null, null);
                break;
            case 11:
                database.delete("tbltipopago", null, null);
                break;
            case 12:
                database.delete("tblorigen", null, null);
                break;
            case 13:
                database.delete("tbldestino", null, null);
                break;
            case 14:
                database.delete("tblmateriales", null, null);
                break;
            case 15:
                database.delete("tbltipofacturacion", null, null);
                break;
            case 16:
                database.delete("tbltiposervicio", null, null);
                break;
            case 17:
                database.delete("tblproveedor", null, null);
                break;
            case 18:
                database.delete("tblorigiendestino", null, null);
                break;
        }

        database.close();
    }

    /*
    Metodo: getCatalogItems()
    Params: int Catalog
    Return: ArrayList
    Descripcion: Obtiene los registros de un catalogo
    */
    public ArrayList getCatalogItems(int catalog) {

        // Returns a raw list of WorkRecord with id, code and name set. The other WorkRecord fields
        // stay as the model leaves them.
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();
        sql = "";
        // Catalog 44 shares case 4's query, so both numbers list personnel.
        switch (catalog) {
            case 1:
                sql = " SELECT Id, ClaveTiempoPerdido as Codigo, Descripcion ";
                sql += " FROM tblclavestiempoperdido";
                // Most codes are TEXT, so ORDER BY compares them as text and '10' sorts before
                // '9'. Catalogs 11 and 18 have INTEGER codes and sort numerically, and catalogs 7,
                // 8 and 9 sort by Id.
                sql += " ORDER BY ClaveTiempoPerdido ASC ";
                break;
            case 2:
                sql = " SELECT Id, ClaveDeLabor as Codigo, Descripcion ";
                sql += " FROM tblclavesdelabor";
                sql += " ORDER BY ClaveDeLabor ASC ";
                break;
            case 3:
                sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion ";
                sql += " FROM tblcentrosdecosto";
                sql += " ORDER BY CentroDeCosto ASC ";
                break;
            case 4:
            case 44:
                sql = " SELECT Id, NumeroDeEmpleado as Codigo, Descripcion ";
                sql += " FROM tblpersonal";
                sql += " ORDER BY NumeroDeEmpleado ASC ";
                break;
            case 5:
                sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion ";
                sql += " FROM tblimplemento";
                // CentroDecosto differs from the column name only in case. SQLite column names are
                // case-insensitive, so this still orders by CentroDeCosto.
                sql += " ORDER BY CentroDecosto ASC ";
                break;
            case 6:
                sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion ";
                sql += " FROM tblmaquinaria";
                sql += " ORDER BY CentroDecosto ASC ";
                break;
            case 7:
                sql = " SELECT Id, TipoOperador as Codigo, Descripcion ";
                sql += " FROM tbltipooperador";
                sql += " ORDER BY Id ASC ";
                break;
            case 8:
                sql = " SELECT Id, TipoLabor as Codigo, Descripcion ";
                sql += " FROM tbltipolabor";
                sql += " ORDER BY Id ASC ";
                break;
            case 9:
                sql = " SELECT Id, Trato as Codigo, Descripcion ";
                sql += " FROM tbltrato";
                sql += " ORDER BY Id ASC ";
                break;
            case 10:
                sql = " SELECT Id, ClaveDeLabor as Codigo, Descripcion ";
                sql += " FROM tblclavesdelaborriego";
                sql += " ORDER BY ClaveDeLabor ASC ";
                break;
            case 11:
                sql = " SELECT Id, TipoDePago as Codigo, Descripcion ";
                sql += " FROM tbltipopago";
                sql += " ORDER BY TipoDePago ASC ";
                break;
            case 12:
                sql = " SELECT Id, Origen as Codigo, Descripcion ";
                sql += " FROM tblorigen";
                sql += " ORDER BY Origen ASC ";
                break;
            case 13:
                sql = " SELECT Id, Destino as Codigo, Descripcion ";
                sql += " FROM tbldestino";
                sql += " ORDER BY Destino ASC ";
                break;
            case 14:
                sql = " SELECT Id, Material as Codigo, Descripcion ";
                sql += " FROM tblmateriales";
                sql += " ORDER BY Material ASC ";
                break;
            case 15:
                sql = " SELECT Id, TipoDeFactura as Codigo, Descripcion ";
                sql += " FROM tbltipofacturacion";
                sql += " ORDER BY TipoDeFactura ASC ";
                break;
            case 16:
                sql = " SELECT Id, TipoDeServicio as Codigo, Descripcion ";
                sql += " FROM tbltiposervicio";
                sql += " ORDER BY TipoDeServicio ASC ";
                break;
            case 17:
                sql = " SELECT Id, Proveedor as Codigo, Descripcion ";
                sql += " FROM tblproveedor";
                sql += " ORDER BY Proveedor ASC ";
                break;
            case 18:
                sql = " SELECT Id, OrigenDestino as Codigo, Descripcion ";
                sql += " FROM tblorigiendestino";
                sql += " ORDER BY OrigenDestino ASC ";
                break;

        }

        // A catalog number with no case leaves sql empty. The known cases need no arguments
        // because nothing from the caller goes into their text.
        Cursor cursor = database.rawQuery(sql, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();
            // Codigo is the alias every case gives its key column, which lets this one loop read
            // all the catalogs.
            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        cursor.close();
        return all;
    }

    /*
    Metodo: getCentrosDeCostoByTipoLote()
    Params: String tipoDeLote
    Return: ArrayList
    Descripcion: Obtiene los centros de costos por tipo de lote
    */
    public ArrayList getCentrosDeCostoByTipoLote(String tipoDeLote) {
        // Each record carries TipoDeLote in unit, as well as code and name.
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id, CentroDeCosto as Codigo, Descripcion, TipoDeLote ";
        sql += " FROM tblcentrosdecosto";

        String[] args = null;
        // An empty string or '0' means no lot-type filter, so every cost center is listed. A null
        // argument throws NullPointerException at isEmpty.
        if (!tipoDeLote.isEmpty() && !tipoDeLote.equals("0") ) {
            sql += " WHERE TipoDeLote = ?";
            args = new String[]{tipoDeLote};
        }

        // ORDER BY has to follow WHERE in SQL, so it is appended after the optional filter.
        sql += " ORDER BY CentroDeCosto ASC ";

        Cursor cursor = database.rawQuery(sql, args);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setUnit(cursor.getString(cursor.getColumnIndex("TipoDeLote")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /*
    Metodo: getCentrosDeCostoPrefijos()
    Params: void
    Return: ArrayList
    Descripcion: Obtiene los centros de costo agrupados por sus primeros tres caracteres
    */
    public ArrayList getCentrosDeCostoPrefijos() {
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        // SUBSTR counts from 1, so this takes the first three characters. For each prefix group
        // SQLite takes Id, Descripcion and TipoDeLote from one row of that group, so they describe
        // one member of the group, not the prefix itself.
        sql = " SELECT Id, SUBSTR(CentroDeCosto,1,3) as Codigo, Descripcion, TipoDeLote ";
        sql += " FROM tblcentrosdecosto";
        // Example: ABC001, ABC002 and XYZ010 give two records, with codes ABC and XYZ. A code
        // shorter than three characters forms its own group under its full text.
        sql += " GROUP BY SUBSTR(CentroDeCosto,1,3) ";
        sql += " ORDER BY CentroDeCosto ASC ";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setUnit(cursor.getString(cursor.getColumnIndex("TipoDeLote")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /*
    Metodo: getCentrosDeCostoByPrefijo()
    Params: String prefijo
    Return: ArrayList
    Descripcion: Obtiene los centros de costo cuyos primeros tres caracteres coinciden con el prefijo
    */
    public ArrayList getCentrosDeCostoByPrefijo(String prefijo) {
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        // SUBSTR from position 4 for up to 7 characters returns the part after the prefix. ABC001
        // gives 001, ABC0012345 gives 0012345, and characters past the tenth are dropped.
        sql = " SELECT Id, SUBSTR(CentroDeCosto,4,7) as Codigo, Descripcion,  TipoDeLote ";
        sql += " FROM tblcentrosdecosto";
        // The first three characters are compared with the bound prefix, which pairs this method
        // with the codes from getCentrosDeCostoPrefijos. A prefix longer than three characters
        // matches nothing.
        sql += " WHERE SUBSTR(CentroDeCosto,1,3)  = ?";
        sql += " ORDER BY CentroDeCosto ASC ";

        Cursor cursor = database.rawQuery(sql, new String[]{prefijo});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setUnit(cursor.getString(cursor.getColumnIndex("TipoDeLote")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /*
    Metodo: getClavesDeLabor()
    Params: void
    Return: ArrayList
    Descripcion: Obtiene las claves de labor
    */
    public ArrayList getClavesDeLabor() {
        // Same rows as catalog 2 in getCatalogItems, but each record also carries TipoDeLote in
        // unit.
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id, ClaveDeLabor as Codigo, Descripcion, TipoDeLote ";
        sql += " FROM tblclavesdelabor";
        sql += " ORDER BY ClaveDeLabor ASC ";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setUnit(cursor.getString(cursor.getColumnIndex("TipoDeLote")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /**
     * Returns the TipoDeLote of a labor key, or an empty string when the key is not in
     * tblclavesdelabor. If the key appears more than once, the loop keeps the last row's value. A
     * NULL TipoDeLote comes back as null.
     */
    public String getTipoLoteByClaveDeLabor(String claveDeLabor) {

        database = this.getWritableDatabase();
        String tipoDeLote = "";

        sql = "";
        sql = " SELECT Id, ClaveDeLabor as Codigo, Descripcion, TipoDeLote ";
        sql += " FROM tblclavesdelabor";
        sql += " WHERE ClaveDeLabor = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{claveDeLabor});
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {

                tipoDeLote = cursor.getString(cursor.getColumnIndex("TipoDeLote"));
                cursor.moveToNext();
            }
        }

        database.close();
        cursor.close();
        return tipoDeLote;
    }

    /*
    Metodo: getDestinosByOrigen()
    Params: String origen
    Return: ArrayList
    Descripcion: Obtiene los destinos de un origen
    */
    public ArrayList getDestinosByOrigen(String origen) {
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id, Destino as Codigo, Descripcion,  Origen ";
        sql += " FROM tbldestino";
        // Origen on each destination was stored from the item's category by insertCatalogItem for
        // catalog 13, and it is returned in category again.
        sql += " WHERE Origen  = ?";
        sql += " ORDER BY Destino ASC ";

        Cursor cursor = database.rawQuery(sql, new String[]{origen});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setCategory(cursor.getString(cursor.getColumnIndex("Origen")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /*
    Metodo: getTransportistasByMaquinaria()
    Params: String centroDeCosto
    Return: ArrayList
    Descripcion: Obtiene los transportistas de una maquinaria
    */
    public ArrayList getTransportistasByMaquinaria(String centroDeCosto) {
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id, b.Proveedor as Codigo, b.Descripcion,  a.Transportista ";
        sql += " FROM tblmaquinaria a";
        // The inner join leaves out machines whose Transportista has no supplier row. Id comes
        // from the machine row, while code and name come from the supplier.
        sql += " INNER JOIN tblproveedor b ON  a.Transportista = b.Proveedor ";
        // CentroDeCosto is unqualified, but only tblmaquinaria has that column, so the filter
        // applies to machines.
        sql += " WHERE CentroDeCosto  = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{centroDeCosto});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setStatus(cursor.getString(cursor.getColumnIndex("Transportista")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /*
    Metodo: getTiposServicioByFacturacion()
    Params: String tipoFacturacion
    Return: ArrayList
    Descripcion: Obtiene los tipos de servicio de un tipo de facturacion
    */
    public ArrayList getTiposServicioByFacturacion(String tipoFacturacion) {
        ArrayList all = new ArrayList();
        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id, TipoDeServicio as Codigo, Descripcion,  TipoFacturacion ";
        sql += " FROM tbltiposervicio";
        // TipoFacturacion was stored from the item's type for catalog 16, and this list returns it
        // in type.
        sql += " WHERE TipoFacturacion  = ?";
        sql += " ORDER BY TipoDeServicio ASC ";

        Cursor cursor = database.rawQuery(sql, new String[]{tipoFacturacion});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));
            workRecord.setType(cursor.getString(cursor.getColumnIndex("TipoFacturacion")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /*
    Metodo: isEficienciaValid()
    Params: EditText tratoText, String claveDeLabor
    Return: boolean
    Descripcion: Verifica que exista la eficiencia del trato para la clave de labor
    */
    public boolean isEficienciaValid(EditText tratoText, String claveDeLabor) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id, Trato, Descripcion, ClaveDeLabor, Manual";
        sql += " FROM tbllaboresagricolaseficiencias";
        sql += " WHERE Trato = ?";
        sql += " AND ClaveDeLabor = ?";

        // Trato and ClaveDeLabor must match in the same row, so a trato listed only under another
        // labor key fails. Only the trato field gets the error and the focus.
        Cursor cursor = database.rawQuery(sql, new String[]{tratoText.getText().toString(), claveDeLabor});

        boolean isEficienciaValid;
        if (cursor.getCount() > 0) {
            tratoText.setError(null);
            isEficienciaValid =  true;
        } else {
            tratoText.setError("Codigo no Encontrado");
            tratoText.requestFocus();
            isEficienciaValid =  false;
        }

        database.close();
        cursor.close();
        return isEficienciaValid;
    }

    /*
    Metodo: getLaborEficiencias()
    Params: void
    Return: ArrayList
    Descripcion: Obtiene las eficiencias laborales
    */
    public ArrayList getLaborEficiencias() {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT ";
        sql += " Id ";
        sql += " ,Trato ";
        sql += " ,Descripcion ";
        sql += " ,ClaveDeLabor ";
        sql += " ,Manual ";
        sql += " FROM tbllaboresagricolaseficiencias";
        // Highest Id first, so the most recently inserted efficiencies lead the list.
        sql += " ORDER BY Id DESC ";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Transport is reused to hold an efficiency: name is Trato, description is
            // Descripcion, code is ClaveDeLabor and quantity is the Manual flag. These are the
            // same fields insertLaborEficiencia reads.
            Transport eficiencia = new Transport();

            eficiencia.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            eficiencia.setName(cursor.getString(cursor.getColumnIndex("Trato")));
            eficiencia.setDescription(cursor.getString(cursor.getColumnIndex("Descripcion")));
            eficiencia.setCode(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            eficiencia.setQuantity(cursor.getInt(cursor.getColumnIndex("Manual")));

            all.add(eficiencia);
            cursor.moveToNext();
        }

        database.close();

        return all;

    }

    /*
    Metodo: getLaborEficienciasByClave()
    Params: String claveDeLabor
    Return: ArrayList
    Descripcion: Obtiene las eficiencias laborales de una clave de labor
    */
    public ArrayList getLaborEficienciasByClave(String claveDeLabor) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql += " SELECT ";
        sql += " Id ";
        // The Trato goes out as Codigo, so each record has the same id, code and name shape as the
        // catalog lists.
        sql += " ,Trato AS Codigo";
        sql += " ,Descripcion ";
        sql += " FROM tbllaboresagricolaseficiencias";
        // WHERE 1 = 1 is always true and lets the optional condition start with AND. With an empty
        // labor key every efficiency is returned.
        sql += " WHERE 1 = 1";

        String[] args = null;
        if (!claveDeLabor.isEmpty()) {
            sql += " AND ClaveDeLabor = ?";
            args = new String[]{claveDeLabor};
        }

        sql += " ORDER BY Id ASC ";

        Cursor cursor = database.rawQuery(sql, args);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();

        return all;

    }

    /*
    Metodo: getAsistenciaCodigos()
    Params: String fecha
    Return: ArrayList
    Descripcion: Obtiene los empleados con asistencia en una fecha
    */
    public ArrayList getAsistenciaCodigos(String fecha) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        // The left join keeps attendance rows whose employee is missing from tblpersonal, and
        // ifnull gives those rows the name 'Empleado No Encontrado'.
        sql = " SELECT a.Id, a.NumeroDeEmpleado AS Codigo, ifnull(b.Descripcion,'Empleado No Encontrado')  AS Descripcion";
        sql += " FROM tbllasistenciapersonal a ";
        sql += " LEFT JOIN tblpersonal b on a.NumeroDeEmpleado = b.NumeroDeEmpleado ";
        // Fecha is compared as exact text, so the caller's date must be in the same format as the
        // one insertAsistencia stored.
        sql += " WHERE a.Fecha = ?";
        sql += " ORDER BY a.Id DESC ";

        Cursor cursor = database.rawQuery(sql, new String[]{fecha});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkRecord workRecord = new WorkRecord();

            workRecord.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workRecord.setCode(cursor.getString(cursor.getColumnIndex("Codigo")));
            workRecord.setName(cursor.getString(cursor.getColumnIndex("Descripcion")));

            all.add(workRecord);
            cursor.moveToNext();
        }

        database.close();

        return all;
    }

    /**
     * Lists the attendance of one date, newest first. The employee's name comes from tblpersonal,
     * or is "Empleado No Encontrado" when the number is not there.
     */
    public ArrayList getAsistenciaPersonalByFecha(String fecha) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        // Latitud, Longitud and Finalizar need no table prefix because tblpersonal has none of
        // those columns.
        sql = " SELECT a.Id, a.NumeroDeEmpleado, ifnull(b.Descripcion,'Empleado No Encontrado')  AS DescripcionNumeroDeEmpleado, a.Fecha, Latitud,Longitud,Finalizar ";
        sql += " FROM tbllasistenciapersonal a ";
        sql += " LEFT JOIN tblpersonal b on a.NumeroDeEmpleado = b.NumeroDeEmpleado ";
        sql += " WHERE a.Fecha = ?";
        sql += " ORDER BY a.Id DESC ";

        Cursor cursor = database.rawQuery(sql, new String[]{fecha});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Labor labor = new Labor();

            labor.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            labor.setEmployeeNumber(cursor.getString(cursor.getColumnIndex("NumeroDeEmpleado")));
            labor.setEmployeeName(cursor.getString(cursor.getColumnIndex("DescripcionNumeroDeEmpleado")));
            labor.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            labor.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            labor.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));
            // Finalizar stays 0 until setAsistenciaFinalizar changes it for the whole date.
            labor.setFinished(cursor.getInt(cursor.getColumnIndex("Finalizar")));

            all.add(labor);
            cursor.moveToNext();
        }

        database.close();

        return all;
    }


    /*
    Metodo: getPendingCentrosDeCosto()
    Params: String numeroDeDocumento, String numeroDeEmpleado
    Return: ArrayList
    Descripcion: Resume por centro de costo los registros de mano de obra del documento en los que no aparece el empleado
    */
    public ArrayList getPendingCentrosDeCosto(String numeroDeDocumento, String numeroDeEmpleado) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";

        sql = " SELECT ";
        sql += " a.CentroDeCosto, ";
        sql += " MAX(a.NumeroDeDocumento) as NumeroDeDocumento, ";
        // COUNT here counts rows, so an employee with two rows in one cost center is counted
        // twice.
        sql += " COUNT(a.NumeroDeEmpleado) as  NumeroDeEmpleado, ";
        sql += " MAX(a.Fecha) as Fecha, ";
        // Cantidad, Area and Horas are TEXT, and SUM reads them as numbers. A group whose values
        // are all NULL sums to NULL, which getString returns as null.
        sql += " SUM(a.Cantidad) AS Cantidad, ";
        sql += " SUM(a.Area) AS Area, ";
        sql += " SUM(a.Horas) as Horas ";
        sql += " FROM tbllaboresmanodeobra a ";

        sql += " WHERE a.NumeroDeDocumento = ?";

        // The subquery drops every cost center of the document where the given employee already
        // has a row. Example: document 5 holds (A, employee 1), (A, employee 2) and (B, employee
        // 2). For employee 1 only B is returned, with a count of 1.
        sql += " AND NOT EXISTS ( SELECT 1 ";
        sql += " FROM tbllaboresmanodeobra b ";
        sql += " WHERE b.NumeroDeDocumento = ?";
        sql += " AND b.CentroDeCosto = a.CentroDeCosto";
        sql += " AND b.NumeroDeEmpleado = ?";
        sql += "  )";

        sql += " GROUP BY a.CentroDeCosto  ";
        sql += " ORDER BY a.CentroDeCosto DESC ";

        // Arguments bind in the order of the placeholders: the document for the outer query, then
        // the document and the employee for the subquery.
        Cursor cursor = database.rawQuery(sql, new String[]{numeroDeDocumento, numeroDeDocumento, numeroDeEmpleado});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Detail detail = new Detail();

            // NumeroDeDocumento goes into type and the employee count into employeeCount.
            detail.setType(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            detail.setCategory(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            detail.setCode(cursor.getString(cursor.getColumnIndex("Fecha")));
            detail.setEmployeeCount(cursor.getInt(cursor.getColumnIndex("NumeroDeEmpleado")));
            detail.setTax(cursor.getString(cursor.getColumnIndex("Cantidad")));
            detail.setSubtotal(cursor.getString(cursor.getColumnIndex("Area")));
            detail.setGross(cursor.getString(cursor.getColumnIndex("Horas")));

            all.add(detail);
            cursor.moveToNext();
        }

        database.close();

        return all;

    }

    /*
    Metodo: getManoDeObraResumenAll()
    Params: void
    Return: ArrayList
    Descripcion: Resume la mano de obra por documento
    */
    public ArrayList getManoDeObraResumenAll() {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql =  " SELECT ";
        sql += " a.NumeroDeDocumento, ";
        sql += " MAX(a.Fecha) AS Fecha, ";
        sql += " COUNT(a.NumeroDeEmpleado) AS NumeroDeEmpleado, ";
        sql += " SUM(a.Cantidad) AS Cantidad, ";
        sql += " SUM(a.Area) AS Area, ";
        sql += " SUM(a.Horas) as Horas, ";
        sql += " SUM(a.HorasExtras) as HorasExtras, ";
        // MAX over a 0/1 flag is 1 when any row of the document carries it.
        sql += " MAX(a.Transferido) as Transferido, ";
        sql += " MAX(a.Finalizado) as Finalizado ";
        // The inner query first folds each employee's rows in a document into one row, so the
        // outer COUNT counts distinct employees. Example: in document 3, employee 7 has two rows
        // and employee 8 has one. The count is 2, while Horas still adds all three rows.
        sql += " FROM (";
        sql += " SELECT ";
        sql += " NumeroDeDocumento, ";
        sql += " MAX(Fecha) AS Fecha, ";
        sql += " NumeroDeEmpleado, ";
        sql += " SUM(Cantidad) AS Cantidad, ";
        sql += " SUM(Area) AS Area, ";
        sql += " SUM(Horas) as Horas, ";
        sql += " SUM(HorasExtras) as HorasExtras, ";
        sql += " MAX(Transferido) as Transferido, ";
        sql += " MAX(Finalizado) as Finalizado ";
        sql += " FROM tbllaboresmanodeobra";
        sql += " GROUP BY NumeroDeDocumento, NumeroDeEmpleado  ";
        sql += " ) a ";
        sql += " GROUP BY a.NumeroDeDocumento ";
        // NumeroDeDocumento is INTEGER, so documents come out in descending numeric order.
        sql += " ORDER BY a.NumeroDeDocumento DESC ";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Detail detail = new Detail();

            detail.setType(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            detail.setCode(cursor.getString(cursor.getColumnIndex("Fecha")));
            // The employee count goes in employeeCount, Transferido in transferred and Finalizado
            // in count.
            detail.setEmployeeCount(cursor.getInt(cursor.getColumnIndex("NumeroDeEmpleado")));
            detail.setTax(cursor.getString(cursor.getColumnIndex("Cantidad")));
            detail.setSubtotal(cursor.getString(cursor.getColumnIndex("Area")));
            detail.setGross(cursor.getString(cursor.getColumnIndex("Horas")));
            detail.setNet(cursor.getString(cursor.getColumnIndex("HorasExtras")));
            detail.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));
            detail.setCount(cursor.getInt(cursor.getColumnIndex("Finalizado")));

            all.add(detail);
            cursor.moveToNext();
        }

        database.close();

        return all;

    }

    /*
    Metodo: getManoDeObraResumenByDocumento()
    Params: String documento
    Return: ArrayList
    Descripcion: Resume la mano de obra de un documento por centro de costo
    */
    public ArrayList getManoDeObraResumenByDocumento(String documento) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT ";
        sql += " a.CentroDeCosto, ";
        sql += " a.NumeroDeDocumento, ";
        sql += " COUNT(a.NumeroDeEmpleado) as  NumeroDeEmpleado, ";
        sql += " MAX(a.Fecha) as Fecha, ";
        sql += " SUM(a.Cantidad) AS Cantidad, ";
        sql += " SUM(a.Area) AS Area, ";
        sql += " SUM(a.Horas) as Horas, ";
        sql += " SUM(a.HorasExtras) as HorasExtras, ";
        sql += " MAX(a.Transferido) AS Transferido, ";
        sql += " MAX(a.Finalizado) AS Finalizado ";
        sql += " FROM ( ";

        // Rows are first folded per cost center and employee, so the outer COUNT gives the number
        // of distinct employees in each cost center of the document.
        sql += " SELECT ";
        sql += " CentroDeCosto, ";
        sql += " NumeroDeDocumento, ";
        sql += " NumeroDeEmpleado, ";
        sql += " MAX(Fecha) as Fecha, ";
        sql += " SUM(Cantidad) AS Cantidad, ";
        sql += " SUM(Area) AS Area, ";
        sql += " SUM(Horas) as Horas, ";
        sql += " SUM(HorasExtras) as HorasExtras, ";
        sql += " MAX(Transferido) AS Transferido, ";
        sql += " MAX(Finalizado) AS Finalizado ";
        sql += " FROM tbllaboresmanodeobra";
        sql += " WHERE NumeroDeDocumento = ?";
        sql += " GROUP BY NumeroDeDocumento ,CentroDeCosto , NumeroDeEmpleado  ";

        sql += " ) a ";
        sql += " GROUP BY a.NumeroDeDocumento ,a.CentroDeCosto ";
        sql += " ORDER BY a.CentroDeCosto DESC ";

        // The document number is bound as text. The INTEGER affinity of NumeroDeDocumento converts
        // it, so '12' compares equal to 12.
        Cursor cursor = database.rawQuery(sql, new String[]{documento});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Detail detail = new Detail();

            detail.setType(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            detail.setCategory(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            detail.setCode(cursor.getString(cursor.getColumnIndex("Fecha")));
            detail.setEmployeeCount(cursor.getInt(cursor.getColumnIndex("NumeroDeEmpleado")));
            detail.setTax(cursor.getString(cursor.getColumnIndex("Cantidad")));
            detail.setSubtotal(cursor.getString(cursor.getColumnIndex("Area")));
            detail.setGross(cursor.getString(cursor.getColumnIndex("Horas")));
            detail.setNet(cursor.getString(cursor.getColumnIndex("HorasExtras")));
            detail.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));
            detail.setCount(cursor.getInt(cursor.getColumnIndex("Finalizado")));

            all.add(detail);
            cursor.moveToNext();
        }

        database.close();

        return all;
    }

    /*
    Metodo: getManoDeObraByDocumentoAndCentro()
    Params: String documento, String centroDeCosto
    Return: ArrayList
    Descripcion: Obtiene la mano de obra de un documento y centro de costo
    */
    public ArrayList getManoDeObraByDocumentoAndCentro(String documento, String centroDeCosto) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT ";
        sql += " Id, ";
        sql += " NumeroDeEmpleado, ";
        sql += " Caporal, ";
        sql += " Trato, ";
        sql += " Fecha, ";
        sql += " Cantidad, ";
        sql += " Area, ";
        sql += " Horas, ";
        sql += " HorasExtras,";
        sql += " Transferido, ";
        sql += " Finalizado ";
        sql += " FROM tbllaboresmanodeobra";
        sql += " WHERE NumeroDeDocumento = ?";
        sql += " AND CentroDeCosto = ?";
        // Newest rows first. Id is unique, so the order never varies between calls.
        sql += " ORDER BY Id DESC ";

        Cursor cursor = database.rawQuery(sql, new String[]{documento, centroDeCosto});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Detail detail = new Detail();

            // The row Id is kept so that deleteLaborManoDeObra can remove this exact row.
            detail.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            // This mapping mirrors insertLaborManoDeObra: Caporal in observation, Trato in
            // description, HorasExtras in rate.
            detail.setName(cursor.getString(cursor.getColumnIndex("NumeroDeEmpleado")));
            detail.setObservation(cursor.getString(cursor.getColumnIndex("Caporal")));
            detail.setDescription(cursor.getString(cursor.getColumnIndex("Trato")));
            detail.setCode(cursor.getString(cursor.getColumnIndex("Fecha")));
            detail.setQuantity(cursor.getString(cursor.getColumnIndex("Cantidad")));
            detail.setArea(cursor.getString(cursor.getColumnIndex("Area")));
            detail.setHours(cursor.getString(cursor.getColumnIndex("Horas")));
            detail.setRate(cursor.getString(cursor.getColumnIndex("HorasExtras")));
            detail.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));
            detail.setCount(cursor.getInt(cursor.getColumnIndex("Finalizado")));

            all.add(detail);
            cursor.moveToNext();
        }

        database.close();

        return all;
    }

    /*
    Metodo: getLaborTiempoPerdidoByLabor()
    Params: String idLabor
    Return: ArrayList
    Descripcion: Obtiene los registros de tiempo perdido de una labor
    */
    public ArrayList getLaborTiempoPerdidoByLabor(String idLabor) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id,a.NumeroDeDocumento  ";
        sql += " ,a.IdLaborAgricolaMaquinaria ";
        sql += " ,a.OrdenDeTrabajoMaquinaria ";
        sql += " ,a.IdMaquina ";
        sql += " ,a.IdLabor ";
        // The key and its catalog description are joined with a dash, with NA when the key is not
        // in tblclavestiempoperdido, so key 05 without a catalog row gives 05-NA. A NULL key makes
        // the whole text NULL.
        sql += " ,a.ClaveTiempoPerdido ||'-'|| ifnull(b.Descripcion,'NA') AS ClaveTiempoPerdido ";
        sql += " ,a.HoraInicial ";
        sql += " ,a.HoraFinal ";
        sql += " ,a.Horas ";
        sql += " ,a.IdLaborAgricolaMaquinariaTiempoPerdio ";
        sql += " ,a.Transferido ";
        sql += " FROM tbllaborestiempoperdido a ";
        sql += " LEFT JOIN tblclavestiempoperdido b on a.ClaveTiempoPerdido = b.ClaveTiempoPerdido ";
        sql += " WHERE a.IdLabor = ?";
        // At most 500 entries are returned, those with the highest Ids.
        sql += " ORDER BY  a.Id DESC  LIMIT 500";

        // idLabor is bound as text and compared with the INTEGER IdLabor column, whose affinity
        // converts it to a number.
        Cursor cursor = database.rawQuery(sql, new String[]{idLabor});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Worker fields: documentNumber, sortOrder for IdLaborAgricolaMaquinaria, workOrder,
            // code for IdMaquina, type for IdLabor, the times, hours, serverId and transferred.
            // name holds the combined key-and-description text, not the bare key.
            Worker worker = new Worker();
            worker.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            worker.setDocumentNumber(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            worker.setSortOrder(cursor.getInt(cursor.getColumnIndex("IdLaborAgricolaMaquinaria")));
            worker.setWorkOrder(cursor.getInt(cursor.getColumnIndex("OrdenDeTrabajoMaquinaria")));
            worker.setCode(cursor.getString(cursor.getColumnIndex("IdMaquina")));
            worker.setName(cursor.getString(cursor.getColumnIndex("ClaveTiempoPerdido")));
            worker.setType(cursor.getInt(cursor.getColumnIndex("IdLabor")));
            worker.setStartTime(cursor.getString(cursor.getColumnIndex("HoraInicial")));
            worker.setEndTime(cursor.getString(cursor.getColumnIndex("HoraFinal")));
            worker.setHours(cursor.getString(cursor.getColumnIndex("Horas")));
            worker.setServerId(cursor.getInt(cursor.getColumnIndex("IdLaborAgricolaMaquinariaTiempoPerdio")));
            worker.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            all.add(worker);
            cursor.moveToNext();
        }

        database.close();

        return all;
    }

    /*
    Metodo: getLaborPersonalByLabor()
    Params: String idLabor
    Return: ArrayList
    Descripcion: Obtiene el personal de una labor
    */
    public ArrayList getLaborPersonalByLabor(String idLabor) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT ";
        sql += " a.Id ";
        sql += " ,a.IdLabor ";
        sql += " ,a.IdLaborAgricolaMaquinaria  ";
        sql += " ,a.NumeroDeEmpleado ";
        sql += " ,d.Descripcion DescipcionNumeroDeEmpleado ";
        sql += " ,a.Caporal ";
        sql += " ,dd.Descripcion CaporalNombre ";
        sql += " ,a.TipoDeOperador ";
        sql += " ,b.Descripcion DescripcionTipoDeOperador ";
        sql += " ,a.TipoDeLabor ";
        sql += " ,c.Descripcion DescripcionTipoDeLabor ";
        sql += " ,a.Trato ";
        sql += " ,e.Descripcion  DescripcionTrato ";
        sql += " ,a.HorasOrdinarias  ";
        sql += " ,a.HorasDobles  ";
        sql += " ,a.HorasExtras";
        sql += " ,a.Cantidad  ";
        sql += " ,a.IdLaborAgricolaMaquinariaPersonal ";
        sql += " ,a.Transferido ";
        sql += " FROM tbllaborespersonal a ";
        // The inner joins to tbltipooperador and tblpersonal leave out personnel whose operator
        // type or employee number is not in those catalogs. The left joins only leave the foreman,
        // labor-type and trato names null when nothing matches.
        sql += " INNER JOIN tbltipooperador b ON a.TipoDeOperador = b.TipoOperador ";
        sql += " LEFT JOIN tbltipolabor c ON c.TipoLabor = a.TipoDeLabor ";
        sql += " INNER JOIN tblpersonal d ON d.NumeroDeEmpleado = a.NumeroDeEmpleado ";
        // tblpersonal is joined twice, as d for the employee's name and as dd for the foreman's,
        // both keyed by employee number.
        sql += " LEFT JOIN tblpersonal dd ON dd.NumeroDeEmpleado = a.Caporal ";
        sql += " LEFT JOIN tbltrato e ON e.Trato = a.Trato ";
        sql += " WHERE a.IdLabor = ?";
        // The newest 500 rows by Id.
        sql += " ORDER BY  a.Id DESC  LIMIT 500";

        Cursor cursor = database.rawQuery(sql, new String[]{idLabor});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Expense expense = new Expense();

            // This mapping mirrors insertLaborPersonal: IdLabor in type, Caporal in foreman, the hours
            // in regularHours, doubleHours and overtimeHours, and Cantidad in total. The catalog
            // names go in observation, foremanName, the two type descriptions and tratoDescription.
            expense.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            expense.setType(cursor.getInt(cursor.getColumnIndex("IdLabor")));
            expense.setSortOrder(cursor.getInt(cursor.getColumnIndex("IdLaborAgricolaMaquinaria")));
            expense.setCode(cursor.getString(cursor.getColumnIndex("NumeroDeEmpleado")));
            expense.setObservation(cursor.getString(cursor.getColumnIndex("DescipcionNumeroDeEmpleado")));
            expense.setForeman(cursor.getString(cursor.getColumnIndex("Caporal")));
            expense.setForemanName(cursor.getString(cursor.getColumnIndex("CaporalNombre")));
            expense.setName(cursor.getString(cursor.getColumnIndex("TipoDeOperador")));
            expense.setOperatorTypeDescription(cursor.getString(cursor.getColumnIndex("DescripcionTipoDeOperador")));
            expense.setUnit(cursor.getString(cursor.getColumnIndex("TipoDeLabor")));
            expense.setLaborTypeDescription(cursor.getString(cursor.getColumnIndex("DescripcionTipoDeLabor")));
            expense.setCategory(cursor.getString(cursor.getColumnIndex("Trato")));
            expense.setTratoDescription(cursor.getString(cursor.getColumnIndex("DescripcionTrato")));
            expense.setRegularHours(cursor.getString(cursor.getColumnIndex("HorasOrdinarias")));
            expense.setDoubleHours(cursor.getString(cursor.getColumnIndex("HorasDobles")));
            expense.setOvertimeHours(cursor.getString(cursor.getColumnIndex("HorasExtras")));
            expense.setTotal(cursor.getString(cursor.getColumnIndex("Cantidad")));
            expense.setServerId(cursor.getInt(cursor.getColumnIndex("IdLaborAgricolaMaquinariaPersonal")));
            expense.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            all.add(expense);
            cursor.moveToNext();
        }

        database.close();

        return all;
    }

    /*
    Metodo: deleteLaborManoDeObra()
    Params: String Id
    Return: void
    Descripcion: Elimina un registro de mano de obra
    */
    public void deleteLaborManoDeObra(String Id ) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " DELETE ";
        sql += " FROM tbllaboresmanodeobra";
        // Removes one row by its Id. No totals are stored anywhere, so the summary queries simply
        // reflect the remaining rows.
        sql += " WHERE  Id = ?";

        database.execSQL(sql, new Object[]{Id});

        database.close();
    }

    /*
    Metodo: deleteAsistenciaById()
    Params: String Id
    Return: void
    Descripcion: Elimina un registro de asistencia
    */
    public void deleteAsistenciaById(String Id ) {

        database = this.getWritableDatabase();
        // Only the attendance row is removed. Hand-labor rows for that employee and date stay.
        database.delete("tbllasistenciapersonal", "Id = ?", new String[]{Id});
        database.close();
    }

    /*
    Metodo: deleteLaborTiempoPerdido()
    Params: int Id
    Return: void
    Descripcion: Elimina el Labor por tiempo perdido
    */
    public void deleteLaborTiempoPerdido(int Id) {

        database = this.getWritableDatabase();
        // The Id is an int, so concatenating it puts only digits and an optional minus sign into
        // the where clause.
        database.delete("tbllaborestiempoperdido", "Id = " + Id , null);
        database.close();
    }

    /*
    Metodo: deleteLaborMaquinaria()
    Params: int Id
    Return: void
    Descripcion: Elimina la linea de maquinaria con su personal y tiempo perdido
    */
    public void deleteLaborMaquinaria(int Id) {

        database = this.getWritableDatabase();

        // Removes the line, then its personnel and lost time through IdLabor, which holds the
        // line's local Id.
        database.delete("tbllaboresagricolasmaquinaria", "Id = " + Id , null);
        database.delete("tbllaborespersonal", "IdLabor = " + Id , null);
        database.delete("tbllaborestiempoperdido", "IdLabor = " + Id , null);

        database.close();
    }

    /*
    Metodo: deleteLaborPersonal()
    Params: int Id
    Return: void
    Descripcion: Elimina el personal de una linea de trabajo
    */
    public void deleteLaborPersonal(int Id ) {

        database = this.getWritableDatabase();
        // Removes one personnel row. The line and its other children stay.
        database.delete("tbllaborespersonal", "Id = " + Id, null);
        database.close();
    }

    /*
    Metodo: deleteLaborEficiencias()
    Params: String trato, String claveDeLabor, String Id
    Return: void
    Descripcion: Elimina las eficiencias que cumplen los filtros indicados
    */
    public void deleteLaborEficiencias(String trato, String claveDeLabor, String Id ) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " DELETE ";
        sql += " FROM tbllaboresagricolaseficiencias";
        // Each non-empty argument adds a condition, and all of them must hold. With all three
        // arguments empty, every efficiency is deleted. With only the labor key given, every trato
        // of that key is removed.
        sql += " WHERE 1=1 ";

        ArrayList<String> args = new ArrayList<>();
        if (!trato.isEmpty()) {
            sql += " AND Trato = ? ";
            args.add(trato);
        }
        if (!claveDeLabor.isEmpty()) {
            // ClaveDelabor resolves to the ClaveDeLabor column because SQLite column names ignore
            // case.
            sql += " AND ClaveDelabor = ? ";
            args.add(claveDeLabor);
        }
        if (!Id.isEmpty()) {
            sql += " AND Id = ?";
            args.add(Id);
        }

        // execSQL takes an Object array whose values bind to the placeholders in the order they
        // were appended.
        database.execSQL(sql, args.toArray());

        database.close();
    }

    /*
    Metodo: deleteViaje()
    Params: int Id
    Return: void
    Descripcion: Elimina un viaje
    */
    public void deleteViaje(int Id ) {

        database = this.getWritableDatabase();
        // Trips have no child rows, so one delete by Id is enough.
        database.delete("tblviajepalangana", "Id = " + Id, null);
        database.close();
    }

    /*
    Metodo: deleteMaquinariaRentada()
    Params: int Id
    Return: void
    Descripcion: Elimina una maquinaria rentada
    */
    public void deleteMaquinariaRentada(int Id ) {

        database = this.getWritableDatabase();
        // A single-row delete. Rented machinery has no dependent tables.
        database.delete("tblmaquinariarentada", "Id = " + Id, null);
        database.close();
    }


    /*
    Metodo: getLaborMaquinariaById()
    Params: int id
    Return: Workday
    Descripcion: Obtiene una linea de maquinaria
    */
    public Workday getLaborMaquinariaById(int id) {

        // When no row has this Id the loop never runs, and the Workday keeps whatever its
        // constructor set.
        Workday workday = new Workday();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id, a.NumeroDeDocumento, a.ClaveDeLabor,a.Fecha,a.TipoMaquina,a.Contratista,a.Contrato ";
        sql += " ,a.OperadorMaquina ,a.IdMaquina,a.Implemento ,a.CentroDeCosto,a.LecturaInicialHorometro ";
        sql += " ,a.LecturaFinalHorometro ";
        // IFNULL turns a missing Horas or Area into 0, so the model gets a number instead of null.
        // The flowmeter columns are read here without IFNULL.
        sql += " ,IFNULL(a.Horas,0) AS Horas  ";
        sql += " ,IFNULL(a.Area,0) AS Area  ";
        sql += " ,a.Observaciones  ";
        sql += " ,a.CaudalimetroInicial ";
        sql += " ,a.CaudalimetroFinal ";
        sql += " ,a.HorasCaudalimetro  ";
        sql += " ,a.IdLaborAgricolaMaquinaria ";
        sql += " ,a.Transferido ";
        sql += " ,a.Latitud,a.Longitud ";
        sql += "        FROM tbllaboresagricolasmaquinaria a ";
        // id is an int, so it is concatenated into the text rather than bound.
        sql += " WHERE a.Id= " + id;
        sql += " ORDER BY a.Id DESC ";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The Id is kept so that updateLaborMaquinaria can find the same row again.
            workday.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workday.setDocumentNumber(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            workday.setLaborKey(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            workday.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            workday.setMachineType(cursor.getString(cursor.getColumnIndex("TipoMaquina")));
            workday.setContractor(cursor.getString(cursor.getColumnIndex("Contratista")));
            workday.setContract(cursor.getInt(cursor.getColumnIndex("Contrato")));
            workday.setOperator(cursor.getString(cursor.getColumnIndex("OperadorMaquina")));
            workday.setMachineId(cursor.getString(cursor.getColumnIndex("IdMaquina")));
            workday.setImplement(cursor.getString(cursor.getColumnIndex("Implemento")));
            workday.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            workday.setStartHourMeter(cursor.getString(cursor.getColumnIndex("LecturaInicialHorometro")));
            workday.setEndHourMeter(cursor.getString(cursor.getColumnIndex("LecturaFinalHorometro")));
            workday.setHours(cursor.getString(cursor.getColumnIndex("Horas")));
            workday.setArea(cursor.getString(cursor.getColumnIndex("Area")));
            workday.setRemarks(cursor.getString(cursor.getColumnIndex("Observaciones")));
            workday.setStartFlowMeter(cursor.getString(cursor.getColumnIndex("CaudalimetroInicial")));
            workday.setEndFlowMeter(cursor.getString(cursor.getColumnIndex("CaudalimetroFinal")));
            workday.setFlowMeterHours(cursor.getString(cursor.getColumnIndex("HorasCaudalimetro")));
            workday.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));
            workday.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            workday.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));

            cursor.moveToNext();
        }

        database.close();
        return  workday;
    }

    /*
    Metodo: deleteLaboresByDocumento()
    Params: String numeroDeDocumento
    Return: void
    Descripcion: Elimina las lineas de maquinaria de un documento con su personal y tiempo perdido
    */
    public void deleteLaboresByDocumento(  String numeroDeDocumento){
        database = this.getWritableDatabase();

        sql = "";
        sql = " DELETE ";
        sql += " FROM tbllaborespersonal";
        // Children are removed before the lines because the EXISTS test finds them through the
        // line rows of the document. Once those lines were deleted, no child would match.
        sql += " WHERE  EXISTS ( ";
        sql += " SELECT * FROM tbllaboresagricolasmaquinaria WHERE tbllaboresagricolasmaquinaria.Id = tbllaborespersonal.IdLabor ";
        sql += "  AND tbllaboresagricolasmaquinaria.NumeroDeDocumento = ?";
        sql += "  ) ";

        // The document number is trimmed, so ' 12 ' finds the children of document 12.
        database.execSQL(sql, new Object[]{numeroDeDocumento.trim()});

        sql = "";
        sql = " DELETE ";
        sql += " FROM tbllaborestiempoperdido";
        sql += " WHERE  EXISTS ( ";
        sql += " SELECT * FROM tbllaboresagricolasmaquinaria WHERE tbllaboresagricolasmaquinaria.Id = tbllaborestiempoperdido.IdLabor ";
        sql += "  AND tbllaboresagricolasmaquinaria.NumeroDeDocumento = ?";
        sql += "  ) ";

        database.execSQL(sql, new Object[]{numeroDeDocumento.trim()});

        sql = "";
        sql = " DELETE ";
        sql += " FROM tbllaboresagricolasmaquinaria";
        sql += " WHERE  NumeroDeDocumento = ? ";

        database.execSQL(sql, new Object[]{numeroDeDocumento});

        database.close();
    }

    /*
    Metodo: getMaquinariaResumenAll()
    Params: void
    Return: ArrayList
    Descripcion: Resume las lineas de maquinaria por documento
    */
    public ArrayList getMaquinariaResumenAll() {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        // COUNT(*) counts the lines of each document. The subqueries b and c already have one row
        // per line, so joining them does not multiply the lines.
        sql = " SELECT a.NumeroDeDocumento ,COUNT(*) AS TotalLineas ,MAX(a.Fecha) As Fecha";
        sql += "               , IFNULL(b.TotalRegistros,0) AS TotalRegistros,IFNULL(b.TotalHoras,0) AS TotalHoras ";
        sql += "               , IFNULL(c.TotalPersonas,0) AS TotalPersonas, IFNULL(c.TotalPersonasHoras,0) TotalPersonasHoras";
        sql += "               , IFNULL(MAX(a.Transferido),0) AS Transferido  ";
        sql += "        FROM tbllaboresagricolasmaquinaria a ";

        sql += "        LEFT JOIN  (";
        sql += "                  SELECT IdLabor, COUNT(*) AS TotalRegistros,IFNULL(SUM(Horas),0) TotalHoras";
        sql += "                  FROM tbllaborestiempoperdido";
        sql += "                  GROUP BY IdLabor ";
        sql += "                   ) AS b  ON a.Id = b.IdLabor ";

        sql += "        LEFT JOIN (";
        // Person-hours add the three hour columns, with a NULL sum read as 0. Example: a line with
        // two people, 8 and 6 ordinary hours, 2 double hours in all and no overtime gives 16.
        sql += "                  SELECT IdLabor, COUNT(*) AS TotalPersonas, IFNULL(SUM(HorasOrdinarias),0) + IFNULL(SUM(HorasDobles),0) + IFNULL(SUM(HorasExtras), 0) AS TotalPersonasHoras";
        sql += "                  FROM tbllaborespersonal";
        sql += "                  GROUP BY IdLabor ";
        sql += "                  ) AS c ON c.IdLabor = a.Id ";

        sql += "        GROUP BY a.NumeroDeDocumento ";
        // Documents not yet transferred (0) come first, then higher document numbers.
        sql += " ORDER BY IFNULL(MAX(a.Transferido),0) ASC , a.NumeroDeDocumento DESC ";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Workday workday = new Workday();
            workday.setDocumentNumber(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            workday.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            workday.setTotalRecords(cursor.getString(cursor.getColumnIndex("TotalRegistros")));
            workday.setTotalHours(cursor.getString(cursor.getColumnIndex("TotalHoras")));
            workday.setTotalPersons(cursor.getString(cursor.getColumnIndex("TotalPersonas")));
            workday.setTotalPersonHours(cursor.getString(cursor.getColumnIndex("TotalPersonasHoras")));
            workday.setTotalLines(cursor.getString(cursor.getColumnIndex("TotalLineas")));
            workday.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            all.add(workday);
            cursor.moveToNext();
        }

        database.close();
        cursor.close();
        return all;
    }

    /*
    Metodo: getLaborMaquinariaFiltered()
    Params: String documentNumber, String costCenter, String machineId, String idLabor
    Return: ArrayList
    Descripcion: Obtiene las lineas de maquinaria que cumplen los filtros indicados
    */
    public ArrayList getLaborMaquinariaFiltered(String documentNumber,
                                                String costCenter,
                                                String machineId,
                                                String idLabor) {

        ArrayList all = new ArrayList();


        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id, a.NumeroDeDocumento, a.ClaveDeLabor,a.Fecha,a.TipoMaquina,a.Contratista,a.Contrato ";
        sql += " ,a.OperadorMaquina ,a.IdMaquina,a.Implemento ,a.CentroDeCosto,a.LecturaInicialHorometro ";
        sql += " ,a.LecturaFinalHorometro ";
        sql += " ,IFNULL(a.Horas,0) AS Horas  ";
        sql += " ,IFNULL(a.Area,0) AS Area  ";
        sql += " ,a.Observaciones  ";
        sql += " ,IFNULL(a.CaudalimetroInicial,0) AS CaudalimetroInicial ";
        sql += " ,IFNULL(a.CaudalimetroFinal,0) AS CaudalimetroFinal ";
        sql += " ,IFNULL(a.HorasCaudalimetro,0) AS HorasCaudalimetro  ";
        sql += " ,a.IdLaborAgricolaMaquinaria ";
        sql += " ,a.Transferido ";
        sql += " ,a.Latitud,a.Longitud ";

        sql += "               , IFNULL(b.TotalRegistros,0) AS TotalRegistros,IFNULL(b.TotalHoras,0) AS TotalHoras ";
        sql += "               , IFNULL(c.TotalPersonas,0) AS TotalPersonas, IFNULL(c.TotalPersonasHoras,0) TotalPersonasHoras ";
        sql += "               , MAX(a.Transferido) AS Transferido  ";

        sql += "        FROM tbllaboresagricolasmaquinaria a ";

        sql += "        LEFT JOIN  (";
        sql += "                  SELECT IdLabor, COUNT(*) AS TotalRegistros,IFNULL(SUM(Horas),0) TotalHoras";
        sql += "                  FROM tbllaborestiempoperdido";
        sql += "                  GROUP BY IdLabor ";
        sql += "                   ) AS b  ON a.Id = b.IdLabor ";

        sql += "        LEFT JOIN (";
        sql += "                  SELECT IdLabor, COUNT(*) AS TotalPersonas, IFNULL(SUM(HorasOrdinarias),0) + IFNULL(SUM(HorasDobles),0) + IFNULL(SUM(HorasExtras), 0) AS TotalPersonasHoras";
        sql += "                  FROM tbllaborespersonal";
        sql += "                  GROUP BY IdLabor ";
        sql += "                  ) AS c ON c.IdLabor = a.Id ";
        // WHERE 1=1 lets each optional filter below start with AND.
        sql += " WHERE 1=1 ";

        ArrayList<String> args = new ArrayList<>();
        // An empty filter argument adds no condition, and the values given are trimmed before
        // binding. With all four empty, every line is returned.
        if (!documentNumber.isEmpty()) {
            sql += " AND a.NumeroDeDocumento = ?";
            args.add(documentNumber.trim());
        }
        if (!costCenter.isEmpty()) {
            // CentroDecosto matches the CentroDeCosto column because SQLite ignores case in column
            // names.
            sql += " AND a.CentroDecosto = ?";
            args.add(costCenter.trim());
        }
        if (!machineId.isEmpty()) {
            sql += " AND a.IdMaquina = ?";
            args.add(machineId.trim());
        }
        if (!idLabor.isEmpty()) {
            sql += " AND a.Id = ?";
            args.add(idLabor.trim());
        }

        // Grouping by the line Id keeps one row per line. Each line has at most one row in b and
        // in c, so its totals belong to that line alone.
        sql += " GROUP BY  a.Id  ";
        sql += " ORDER BY a.Id DESC ";

        // toArray with a String[0] returns a String[] sized to the list, the array type rawQuery
        // binds.
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Workday workday = new Workday();
            workday.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            workday.setDocumentNumber(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            workday.setLaborKey(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            workday.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            workday.setMachineType(cursor.getString(cursor.getColumnIndex("TipoMaquina")));
            workday.setContractor(cursor.getString(cursor.getColumnIndex("Contratista")));
            workday.setContract(cursor.getInt(cursor.getColumnIndex("Contrato")));
            workday.setOperator(cursor.getString(cursor.getColumnIndex("OperadorMaquina")));
            workday.setMachineId(cursor.getString(cursor.getColumnIndex("IdMaquina")));
            workday.setImplement(cursor.getString(cursor.getColumnIndex("Implemento")));
            workday.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            workday.setStartHourMeter(cursor.getString(cursor.getColumnIndex("LecturaInicialHorometro")));
            workday.setEndHourMeter(cursor.getString(cursor.getColumnIndex("LecturaFinalHorometro")));
            workday.setHours(cursor.getString(cursor.getColumnIndex("Horas")));
            workday.setArea(cursor.getString(cursor.getColumnIndex("Area")));
            workday.setRemarks(cursor.getString(cursor.getColumnIndex("Observaciones")));
            workday.setStartFlowMeter(cursor.getString(cursor.getColumnIndex("CaudalimetroInicial")));
            workday.setEndFlowMeter(cursor.getString(cursor.getColumnIndex("CaudalimetroFinal")));
            workday.setFlowMeterHours(cursor.getString(cursor.getColumnIndex("HorasCaudalimetro")));
            workday.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            workday.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));

            workday.setTotalRecords(cursor.getString(cursor.getColumnIndex("TotalRegistros")));
            workday.setTotalHours(cursor.getString(cursor.getColumnIndex("TotalHoras")));
            // IdLaborAgricolaMaquinaria goes into machineryLaborId here. This is the only reader
            // in the class that copies it into the model.
            workday.setMachineryLaborId(cursor.getInt(cursor.getColumnIndex("IdLaborAgricolaMaquinaria")));
            workday.setTotalPersonHours(cursor.getString(cursor.getColumnIndex("TotalPersonasHoras")));
            workday.setTotalPersons(cursor.getString(cursor.getColumnIndex("TotalPersonas")));
            workday.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));
            all.add(workday);
            cursor.moveToNext();
        }


        database.close();

        return all;

    }

    /*
    Metodo: getMaquinariaResumenByDocumento()
    Params: String documento
    Return: ArrayList
    Descripcion: Resume las lineas de maquinaria de un documento por centro de costo y maquina
    */
    public ArrayList getMaquinariaResumenByDocumento(String documento) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql += " SELECT a.NumeroDeDocumento,a.CentroDeCosto,a.IdMaquina ,COUNT(*) AS TotalLineas ,MAX(a.Fecha) As Fecha";
        sql += "               , IFNULL(b.TotalRegistros,0) AS TotalRegistros,IFNULL(b.TotalHoras,0) AS TotalHoras ";
        sql += "               , IFNULL(c.TotalPersonas,0) AS TotalPersonas, IFNULL(c.TotalPersonasHoras,0) TotalPersonasHoras";
        sql += "               , MAX(a.Transferido) AS Transferido  ";
        sql += "        FROM tbllaboresagricolasmaquinaria a ";

        sql += "        LEFT JOIN  (";
        sql += "                  SELECT IdLabor, COUNT(*) AS TotalRegistros,IFNULL(SUM(Horas),0) TotalHoras";
        sql += "                  FROM tbllaborestiempoperdido";
        sql += "                  GROUP BY IdLabor ";
        sql += "                   ) AS b  ON a.Id = b.IdLabor ";

        sql += "        LEFT JOIN (";
        sql += "                  SELECT IdLabor, COUNT(*) AS TotalPersonas, IFNULL(SUM(HorasOrdinarias),0) + IFNULL(SUM(HorasDobles),0) + IFNULL(SUM(HorasExtras), 0) AS TotalPersonasHoras";
        sql += "                  FROM tbllaborespersonal";
        sql += "                  GROUP BY IdLabor ";
        sql += "                  ) AS c ON c.IdLabor = a.Id ";

        // Only lines of the given document are read. Grouping by cost center and machine gives one
        // row per pair, with TotalLineas counting the lines in it.
        sql += " WHERE a.NumeroDeDocumento = ?";
        sql += " GROUP BY a.NumeroDeDocumento, a.CentroDeCosto,a.IdMaquina ";
        // Cost centers sort in descending text order.
        sql += " ORDER BY a.CentroDeCosto DESC ";

        Cursor cursor = database.rawQuery(sql, new String[]{documento});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Workday workday = new Workday();
            workday.setDocumentNumber(cursor.getInt(cursor.getColumnIndex("NumeroDeDocumento")));
            workday.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            workday.setMachineId(cursor.getString(cursor.getColumnIndex("IdMaquina")));
            workday.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            workday.setTotalRecords(cursor.getString(cursor.getColumnIndex("TotalRegistros")));
            workday.setTotalHours(cursor.getString(cursor.getColumnIndex("TotalHoras")));
            workday.setTotalPersons(cursor.getString(cursor.getColumnIndex("TotalPersonas")));
            workday.setTotalPersonHours(cursor.getString(cursor.getColumnIndex("TotalPersonasHoras")));
            workday.setTotalLines(cursor.getString(cursor.getColumnIndex("TotalLineas")));
            workday.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));
            all.add(workday);
            cursor.moveToNext();
        }

        database.close();

        return all;

    }

    /*
    Metodo: clearLaborData()
    Params: void
    Return: void
    Descripcion: Elimina las labores de maquinaria, tiempo perdido, personal, asistencia y mano de obra
    */
    public void clearLaborData() {

        database = this.getWritableDatabase();

        // Empties the five tables of line, lost-time, personnel, attendance and hand-labor data.
        // Catalogs, efficiencies, rented machinery and trips keep their rows.
        database.delete("tbllaboresagricolasmaquinaria", null, null);
        database.delete("tbllaborestiempoperdido", null, null);
        database.delete("tbllaborespersonal", null, null);
        database.delete("tbllasistenciapersonal", null, null);
        database.delete("tbllaboresmanodeobra", null, null);

        database.close();
    }

    /*
    Metodo: validateCentroDeCostoClave()
    Params: EditText centroDeCostoText, EditText claveDeLaborText
    Return: boolean
    Descripcion: Verifica que el centro de costo tenga un tipo de lote relacionado con las claves de labor
    */
    public boolean validateCentroDeCostoClave(EditText centroDeCostoText, EditText claveDeLaborText) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id, a.CentroDeCosto as Codigo, a.Descripcion ";
        sql += " FROM tblcentrosdecosto a";
        // The join pairs the cost center with every labor key of the same TipoDeLote, and the
        // where clause then keeps only the typed key.
        sql += " INNER JOIN tblclavesdelabor b ON a.TipoDeLote = b.TipoDeLote ";
        sql += " WHERE a.CentroDeCosto = ?";
        sql += " AND b.ClaveDeLabor = ?";
        // A cost center without a lot type never passes, even when the labor key also has none,
        // because NULL never equals NULL.
        sql += " AND a.TipoDeLote IS NOT NULL ";

        // The check passes when the cost center and the typed labor key share a TipoDeLote.
        Cursor cursor = database.rawQuery(sql, new String[]{centroDeCostoText.getText().toString(), claveDeLaborText.getText().toString()});

        boolean exists;
        if (cursor.getCount() > 0) {
            centroDeCostoText.setError(null);
            claveDeLaborText.setError(null);
            exists =  true;
        } else {
            // On failure both fields show an error, and focus goes to the labor key field.
            claveDeLaborText.setError("C.L. no relacionado");
            claveDeLaborText.requestFocus();
            centroDeCostoText.setError("C.C. no relacionado");
            exists =  false;
        }

        database.close();
        cursor.close();
        return exists;
    }

    /*
    Metodo: isAsistenciaValid()
    Params: EditText numberText, String fecha
    Return: boolean
    Descripcion: Verifica que el empleado tenga asistencia en la fecha
    */
    public boolean isAsistenciaValid(EditText numberText, String fecha) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id,NumeroDeEmpleado  ";
        sql += " ,Fecha ";
        sql += " FROM tbllasistenciapersonal";
        sql += " WHERE NumeroDeEmpleado  = ?";
        sql += " AND Fecha =  ?";

        // Same query as existsAsistencia. This one also sets or clears the error on the field.
        Cursor cursor = database.rawQuery(sql, new String[]{numberText.getText().toString(), fecha});

        boolean isAsistenciaValid;
        if (cursor.getCount() > 0) {
            numberText.setError(null);
            isAsistenciaValid =  true;
        } else {
            numberText.setError("Codigo no Encontrado");
            numberText.requestFocus();
            isAsistenciaValid =  false;
        }

        database.close();
        cursor.close();
        return isAsistenciaValid;
    }

    /**
     * Reads the final flowmeter reading of the machine's newest line, as text.
     */
    public String getUltimoCaudalimetro(String idMaquina) {

        database = this.getWritableDatabase();
        String caudalimetro = "";
        sql = "";
        sql = " SELECT  a.IdMaquina,a.CaudalimetroFinal AS Caudal";
        sql += " FROM tbllaboresagricolasmaquinaria a ";
        sql += " WHERE a.IdMaquina= ?";
        // Newest means the highest Id, the line inserted last, whatever its Fecha. LIMIT 1 keeps
        // only that line.
        sql += " ORDER BY a.Id DESC  LIMIT 1";

        Cursor cursor = database.rawQuery(sql, new String[]{idMaquina});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            caudalimetro = cursor.getString(cursor.getColumnIndex("Caudal"));
            cursor.moveToNext();
        }
        // When the machine has no earlier line, or that line has no final reading, the previous
        // flowmeter reading defaults to "0".
        String result = caudalimetro == null || caudalimetro.isEmpty() ? "0" : caudalimetro;
        database.close();
        return result;
    }

    /**
     * Same pattern as getUltimoCaudalimetro, applied to the final hour-meter reading.
     */
    public String getUltimaLecturaHorometro(String idMaquina) {

        database = this.getWritableDatabase();
        String horometro = "";
        sql = "";
        sql = " SELECT a.IdMaquina, a.LecturaFinalHorometro AS Lectura";
        sql += " FROM tbllaboresagricolasmaquinaria a ";
        sql += " WHERE a.IdMaquina= ?";
        // Only the newest line counts. If it has no final reading, the result is '0' even when
        // older lines of the machine have one.
        sql += "  ORDER BY a.Id DESC LIMIT 1 ";

        Cursor cursor = database.rawQuery(sql, new String[]{idMaquina});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            horometro = cursor.getString(cursor.getColumnIndex("Lectura"));
            cursor.moveToNext();
        }
        // When the machine has no earlier line, or that line has no final reading, the previous
        // hour-meter reading defaults to "0".
        String result = horometro == null || horometro.isEmpty() ? "0" : horometro;
        database.close();
        return result;
    }

    /*
    Metodo: existsAsistencia()
    Params: String numeroDeEmpleado, String fecha
    Return: boolean
    Descripcion: Verifica si el empleado tiene asistencia en la fecha
    */
    public boolean existsAsistencia(String numeroDeEmpleado, String fecha) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id,NumeroDeEmpleado  ";
        sql += " ,Fecha ";
        sql += " FROM tbllasistenciapersonal";
        sql += " WHERE NumeroDeEmpleado  = ?";
        sql += " AND Fecha =  ?";

        // True when the employee has any attendance row with that exact date text. A duplicated
        // row also gives true.
        Cursor cursor = database.rawQuery(sql, new String[]{numeroDeEmpleado, fecha});

        boolean isAsistenciaValid;
        if (cursor.getCount() > 0) {
            isAsistenciaValid =  true;
        } else {
            isAsistenciaValid =  false;
        }

        database.close();
        cursor.close();
        return isAsistenciaValid;
    }

    /*
    Metodo: existsLaborTiempoPerdido()
    Params: String idLabor, String claveTiempoPerdido
    Return: boolean
    Descripcion: Verifica si la clave de tiempo perdido ya existe en la labor
    */
    public boolean existsLaborTiempoPerdido(String idLabor, String claveTiempoPerdido) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id,NumeroDeDocumento  ";
        sql += " ,IdLaborAgricolaMaquinaria ";
        sql += " ,OrdenDeTrabajoMaquinaria ";
        sql += " ,IdMaquina ";
        sql += " ,IdLabor,ClaveTiempoPerdido ";
        sql += " FROM tbllaborestiempoperdido";

        sql += " WHERE IdLabor = ?";
        sql += " AND ClaveTiempoPerdido =  ?";

        Cursor cursor = database.rawQuery(sql, new String[]{idLabor, claveTiempoPerdido});
        // A lost-time key counts as taken once per line, matched through the line's local IdLabor.
        boolean existsLaborNoProductiva = cursor.getCount() > 0;
        database.close();
        cursor.close();
        return existsLaborNoProductiva;
    }

    /**
     * True when any line of the document has Transferido 1. setTransferidoByDocumento writes the
     * text '1', which the INTEGER column stores as 1, so those lines match.
     */
    public boolean existsLaborDocumentoTransferido(String documento) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT NumeroDeDocumento";

        sql += " FROM tbllaboresagricolasmaquinaria";

        // NumeroDedocumento differs from the column name only in case, which SQLite accepts.
        sql += " WHERE NumeroDedocumento = ?";
        sql += " AND Transferido = 1 ";

        Cursor cursor = database.rawQuery(sql, new String[]{documento});
        boolean existsLaborDocumentoTransferido = cursor.getCount() > 0;
        database.close();

        cursor.close();
        return existsLaborDocumentoTransferido;
    }

    /*
    Metodo: existsLaborPersonal()
    Params: String idLabor, String numeroDeEmpleado
    Return: boolean
    Descripcion: Verifica si el empleado ya esta registrado en la labor
    */
    public boolean existsLaborPersonal(String idLabor, String numeroDeEmpleado) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id,NumeroDeEmpleado  ";
        sql += " ,IdLaborAgricolaMaquinaria ";

        sql += " FROM tbllaborespersonal";

        sql += " WHERE IdLabor = ?";
        sql += " AND NumeroDeEmpleado =  ?";

        Cursor cursor = database.rawQuery(sql, new String[]{idLabor, numeroDeEmpleado});

        // True when the employee is already on that line. Other lines of the same document are not
        // checked.
        boolean existsLaborPersonalMaquinaria = cursor.getCount() > 0;
        database.close();

        cursor.close();
        return existsLaborPersonalMaquinaria;
    }

    /*
    Metodo: existsViajeEnvio()
    Params: int envio
    Return: boolean
    Descripcion: Verifica si ya existe un viaje con el numero de envio
    */
    public boolean existsViajeEnvio(int envio) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id, Envio ";
        sql += " FROM tblviajepalangana";
        // envio is an int, so it is concatenated directly. Trips are checked whether or not they
        // are transferred.
        sql += " WHERE Envio =  " + envio;

        Cursor cursor = database.rawQuery(sql,null);

        boolean exists = cursor.getCount() > 0;
        database.close();

        cursor.close();
        return exists;
    }

    /*
    Metodo: insertActualizacionMaestro()
    Params: CatalogItem catalogItem
    Return: int
    Descripcion: Inserta una actualizacion de maestros y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertActualizacionMaestro( CatalogItem catalogItem ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put( "Fecha",  catalogItem.getDate() );
        // The item's id is stored as TipoMaestro and its code as Descripcion.
        contentValues.put( "TipoMaestro",  catalogItem.getId() );
        contentValues.put( "Descripcion",  catalogItem.getCode() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tblactualizacionmaestros", null, contentValues);

        database.close();
        // insert returns the new rowid or -1. The cast to int keeps -1 as -1 and keeps any rowid
        // up to Integer.MAX_VALUE unchanged.
        return (int) insertId;
    }

    /*
    Metodo: existsActualizacionMaestro()
    Params: String fecha
    Return: boolean
    Descripcion: Verifica si existe una actualizacion de maestros en la fecha
    */
    public boolean existsActualizacionMaestro(String fecha) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id, TipoMaestro, Fecha, Descripcion";

        sql += " FROM tblactualizacionmaestros";

        sql += " WHERE Fecha = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{fecha});
        cursor.moveToFirst();

        // Any row with that date text counts, whatever its TipoMaestro.
        boolean exists = cursor.getCount() > 0;
        database.close();

        cursor.close();
        return exists;
    }

    /*
    Metodo: insertLaborMaquinaria()
    Params: Workday workday
    Return: int
    Descripcion: Inserta una linea de maquinaria y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertLaborMaquinaria(Workday workday ) {

        ContentValues contentValues = new ContentValues();

        // This field mapping is shared with updateLaborMaquinaria and the readers.
        contentValues.put( "NumeroDeDocumento",  workday.getDocumentNumber() );
        contentValues.put( "ClaveDeLabor",  workday.getLaborKey() );
        contentValues.put( "Fecha",  workday.getDate() );
        contentValues.put( "TipoMaquina",  workday.getMachineType() );
        contentValues.put( "Contratista",  workday.getContractor() );
        contentValues.put( "Contrato",  workday.getContract() );
        contentValues.put( "OperadorMaquina",  workday.getOperator() );
        contentValues.put( "IdMaquina",  workday.getMachineId() );
        contentValues.put( "Implemento",  workday.getImplement() );
        contentValues.put( "CentroDeCosto",  workday.getCostCenter() );
        contentValues.put( "LecturaInicialHorometro",  workday.getStartHourMeter() );
        contentValues.put( "LecturaFinalHorometro",  workday.getEndHourMeter() );
        // Horas is written from getFormattedHours, the same getter updateLaborMaquinaria uses.
        contentValues.put( "Horas",  workday.getFormattedHours() );
        contentValues.put( "Area",  workday.getArea() );
        contentValues.put( "Observaciones",  workday.getRemarks() );
        contentValues.put( "CaudalimetroInicial",  workday.getStartFlowMeter() );
        contentValues.put( "CaudalimetroFinal",  workday.getEndFlowMeter() );
        contentValues.put( "HorasCaudalimetro",  workday.getFlowMeterHours() );
        contentValues.put( "Latitud",  workday.getLatitude() );
        // Transferido and IdLaborAgricolaMaquinaria are not set, so a new line starts with both at
        // 0.
        contentValues.put( "Longitud",  workday.getLongitude() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tbllaboresagricolasmaquinaria", null, contentValues);
        database.close();
        // The returned value is the line's local Id, which personnel and lost-time rows store as
        // IdLabor.
        return (int) insertId;
    }

    /*
    Metodo: updateLaborMaquinaria()
    Params: Workday workday
    Return: void
    Descripcion: Actualiza una linea de maquinaria
    */
    public void updateLaborMaquinaria(Workday workday ) {

        // Transferido and IdLaborAgricolaMaquinaria are not written either, so an edited line
        // keeps its transfer flag.
        ContentValues contentValues = new ContentValues();

        contentValues.put( "NumeroDeDocumento",  workday.getDocumentNumber() );
        contentValues.put( "ClaveDeLabor",  workday.getLaborKey() );
        contentValues.put( "Fecha",  workday.getDate() );
        contentValues.put( "TipoMaquina",  workday.getMachineType() );
        contentValues.put( "Contratista",  workday.getContractor() );
        contentValues.put( "Contrato",  workday.getContract() );
        contentValues.put( "OperadorMaquina",  workday.getOperator() );
        contentValues.put( "IdMaquina",  workday.getMachineId() );
        contentValues.put( "Implemento",  workday.getImplement() );
        contentValues.put( "CentroDeCosto",  workday.getCostCenter() );
        contentValues.put( "LecturaInicialHorometro",  workday.getStartHourMeter() );
        contentValues.put( "LecturaFinalHorometro",  workday.getEndHourMeter() );
        contentValues.put( "Horas",  workday.getFormattedHours() );
        contentValues.put( "Area",  workday.getArea() );
        contentValues.put( "Observaciones",  workday.getRemarks() );
        contentValues.put( "CaudalimetroInicial",  workday.getStartFlowMeter() );
        contentValues.put( "CaudalimetroFinal",  workday.getEndFlowMeter() );
        contentValues.put( "HorasCaudalimetro",  workday.getFlowMeterHours() );

        database = this.getWritableDatabase();
        // The row key is read from getId, where getLaborMaquinariaById and
        // getLaborMaquinariaFiltered store the line Id. Latitud and Longitud are not written, so
        // the position captured at insert stays unchanged.
        database.update("tbllaboresagricolasmaquinaria", contentValues, "Id=" + workday.getId(), null);
        database.close();
    }

    /**
     * Inserts one labor row and returns its id, or -1 on failure. Finalizado comes from getCount.
     */
    public int insertLaborManoDeObra(Detail detail)  {

        ContentValues contentValues = new ContentValues();
        // Detail fields map as follows: code to Fecha, type to NumeroDeDocumento, name to
        // NumeroDeEmpleado, observation to Caporal, unit to ClaveDeLabor, category to
        // CentroDeCosto, rate to HorasExtras and description to Trato. Hours, quantity and area go
        // to their own columns.
        contentValues.put("Fecha", detail.getCode() );
        contentValues.put("NumeroDeDocumento", detail.getType() );
        contentValues.put("NumeroDeEmpleado", detail.getName() );
        contentValues.put("Caporal", detail.getObservation() );
        contentValues.put("ClaveDeLabor", detail.getUnit() );
        contentValues.put("CentroDeCosto", detail.getCategory() );
        contentValues.put("Horas", detail.getHours() );
        contentValues.put("HorasExtras", detail.getRate() );
        contentValues.put("Trato", detail.getDescription() );
        contentValues.put("Cantidad", detail.getQuantity() );
        contentValues.put("Area", detail.getArea() );
        contentValues.put("Latitud", detail.getLatitude() );
        contentValues.put("Longitud", detail.getLongitude() );
        // Observaciones is not written, and Transferido stays at its default of 0.
        contentValues.put("Finalizado", detail.getCount() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tbllaboresmanodeobra", null, contentValues);

        database.close();
        return (int) insertId;
    }

    /*
    Metodo: insertAsistencia()
    Params: Labor labor
    Return: int
    Descripcion: Inserta una asistencia y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertAsistencia(Labor labor) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "NumeroDeEmpleado",  labor.getEmployeeNumber() );
        contentValues.put( "Fecha",  labor.getDate() );
        contentValues.put( "Latitud",  labor.getLatitude() );
        // Finalizar is left at its default of 0 for a new attendance row.
        contentValues.put( "Longitud",  labor.getLongitude() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tbllasistenciapersonal", null, contentValues);
        database.close();
        return (int) insertId;
    }

    /*
    Metodo: insertLaborEficiencia()
    Params: Transport transport
    Return: int
    Descripcion: Inserta una eficiencia y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertLaborEficiencia(Transport transport ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "Trato",  transport.getName() );
        contentValues.put( "Descripcion",  transport.getDescription() );
        contentValues.put( "ClaveDeLabor",  transport.getCode() );
        // Manual takes the quantity field, the same field getLaborEficiencias fills from it.
        contentValues.put( "Manual",  transport.getQuantity() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tbllaboresagricolaseficiencias", null, contentValues);
        database.close();
        return (int) insertId;
    }
    /*
    Metodo: updateLaborEficiencia()
    Params: Transport transport
    Return: void
    Descripcion: Actualiza una eficiencia
    */
    public void updateLaborEficiencia(Transport transport ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "Trato",  transport.getName() );
        contentValues.put( "Descripcion",  transport.getDescription() );
        // ClaveDelabor names the ClaveDeLabor column, since SQLite ignores case. Manual is not
        // written, so an edit keeps the stored flag.
        contentValues.put( "ClaveDelabor",  transport.getCode() );

        database = this.getWritableDatabase();
        // The row is chosen by the int Id concatenated into the where clause.
        database.update("tbllaboresagricolaseficiencias", contentValues, " Id = " + transport.getId(), null);
        database.close();
    }

    /**
     * Sets Finalizar on every attendance row of the date at once. The text value lands in an
     * INTEGER column, so '1' is stored as 1.
     */
    public void setAsistenciaFinalizar(String finalizar, String fecha) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "Finalizar",  finalizar );

        database = this.getWritableDatabase();

        database.update("tbllasistenciapersonal", contentValues, "Fecha= ?" , new String[]{fecha});
        database.close();
    }

    /*
    Metodo: insertLaborTiempoPerdido()
    Params: Worker worker
    Return: int
    Descripcion: Inserta un tiempo perdido y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertLaborTiempoPerdido(Worker worker ) {

        ContentValues contentValues = new ContentValues();

        // type holds the local Id of the parent line, which the document deletes, transfer updates
        // and JSON queries join on.
        contentValues.put( "IdLabor",  worker.getType() );
        contentValues.put( "IdLaborAgricolaMaquinaria",  worker.getSortOrder() );
        contentValues.put( "NumeroDeDocumento",  worker.getDocumentNumber() );
        contentValues.put( "OrdenDeTrabajoMaquinaria",  worker.getWorkOrder() );
        contentValues.put( "IdMaquina",  worker.getCode() );
        contentValues.put( "ClaveTiempoPerdido",  worker.getName() );
        contentValues.put( "HoraInicial",  worker.getStartTime() );
        contentValues.put( "HoraFinal",  worker.getEndTime() );
        // Hours are written from getFormattedHours.
        contentValues.put( "Horas",  worker.getFormattedHours() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tbllaborestiempoperdido", null, contentValues);
        database.close();

        return (int) insertId;
    }

    /*
    Metodo: updateLaborTiempoPerdido()
    Params: Worker worker
    Return: void
    Descripcion: Actualiza un tiempo perdido
    */
    public void updateLaborTiempoPerdido(Worker worker ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "IdLaborAgricolaMaquinaria",  worker.getSortOrder() );
        contentValues.put( "NumeroDeDocumento",  worker.getDocumentNumber() );
        contentValues.put( "IdLabor",  worker.getType() );
        contentValues.put( "OrdenDeTrabajoMaquinaria",  worker.getWorkOrder() );
        contentValues.put( "IdMaquina",  worker.getCode() );
        contentValues.put( "ClaveTiempoPerdido",  worker.getName() );
        contentValues.put( "HoraInicial",  worker.getStartTime() );
        contentValues.put( "HoraFinal",  worker.getEndTime() );
        contentValues.put( "Horas",  worker.getFormattedHours() );

        database = this.getWritableDatabase();
        // Every column except Transferido and the server id column is rewritten. The row is found
        // by the Worker's Id.
        database.update("tbllaborestiempoperdido", contentValues, "Id=" + worker.getId(), null);
        database.close();
    }

    /*
    Metodo: insertLaborPersonal()
    Params: Expense expense
    Return: int
    Descripcion: Inserta el personal de una labor y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertLaborPersonal(Expense expense ) {

        ContentValues contentValues = new ContentValues();

        // type is the parent line's local Id, and sortOrder goes to IdLaborAgricolaMaquinaria.
        // Double hours, overtime hours and Cantidad are written from their formatted getters.
        contentValues.put( "IdLabor",  expense.getType() );
        contentValues.put( "IdLaborAgricolaMaquinaria",  expense.getSortOrder() );
        contentValues.put( "NumeroDeEmpleado",  expense.getCode() );
        contentValues.put( "TipoDeOperador",  expense.getName() );
        contentValues.put( "TipoDeLabor",  expense.getUnit() );
        contentValues.put( "Trato",  expense.getCategory() );
        contentValues.put( "HorasOrdinarias",  expense.getRegularHours() );
        contentValues.put( "HorasDobles",  expense.getFormattedDoubleHours() );
        contentValues.put( "HorasExtras",  expense.getFormattedOvertimeHours() );
        contentValues.put( "Cantidad",  expense.getFormattedTotal() );
        // Caporal is written from the foreman field, the same field getLaborPersonalByLabor fills.
        contentValues.put( "Caporal",  expense.getForeman() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tbllaborespersonal", null, contentValues);

        database.close();

        return (int) insertId;
    }

    /*
    Metodo: updateLaborPersonal()
    Params: Expense expense
    Return: void
    Descripcion: Actualiza el personal de una labor
    */
    public void updateLaborPersonal(Expense expense ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "IdLabor",  expense.getType() );
        contentValues.put( "IdLaborAgricolaMaquinaria",  expense.getSortOrder() );
        contentValues.put( "NumeroDeEmpleado",  expense.getCode() );
        contentValues.put( "TipoDeOperador",  expense.getName() );
        contentValues.put( "TipoDeLabor",  expense.getUnit() );
        contentValues.put( "Trato",  expense.getCategory() );
        contentValues.put( "HorasOrdinarias",  expense.getRegularHours() );
        contentValues.put( "HorasDobles",  expense.getFormattedDoubleHours() );
        contentValues.put( "HorasExtras",  expense.getFormattedOvertimeHours() );
        contentValues.put( "Cantidad",  expense.getFormattedTotal() );
        contentValues.put( "Caporal",  expense.getForeman() );

        database = this.getWritableDatabase();
        // Rewrites the row found by the Expense Id with the same mapping as insertLaborPersonal.
        // Transferido keeps its value.
        database.update("tbllaborespersonal", contentValues, "Id=" + expense.getId(), null);

        database.close();
    }

    /*
    Metodo: insertMaquinariaRentada()
    Params: RentedMachinery rentedMachinery
    Return: int
    Descripcion: Inserta una maquinaria rentada y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertMaquinariaRentada(RentedMachinery rentedMachinery ) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "TipoFacturacion",  rentedMachinery.getBillingType() );
        contentValues.put( "TipoDeServicio", rentedMachinery.getServiceType() );
        contentValues.put( "Proveedor",  rentedMachinery.getSupplier() );
        contentValues.put( "Fecha",  rentedMachinery.getDate() );
        contentValues.put( "PagoHRS",  rentedMachinery.getHourlyRate() );
        contentValues.put( "Maquinaria",  rentedMachinery.getMachinery() );
        contentValues.put( "OrigenDestino",  rentedMachinery.getOriginDestination() );
        contentValues.put( "CentroDeCosto",  rentedMachinery.getCostCenter() );
        contentValues.put( "ClaveDeLabor",  rentedMachinery.getLaborCode() );
        // Area takes the hectares field and Cantidad takes the units field.
        // getMaquinariaRentadaById reads them back into the same fields.
        contentValues.put( "Area",  rentedMachinery.getHectares() );
        contentValues.put( "Cantidad",  rentedMachinery.getUnits() );
        contentValues.put( "HorometroInicial",  rentedMachinery.getStartHourMeter() );
        contentValues.put( "HorometroFinal",  rentedMachinery.getEndHourMeter() );
        contentValues.put( "Latitud",  rentedMachinery.getLatitude() );
        contentValues.put( "Longitud",  rentedMachinery.getLongitude() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tblmaquinariarentada", null, contentValues);
        database.close();

        return (int) insertId;
    }

    /*
    Metodo: updateMaquinariaRentada()
    Params: RentedMachinery rentedMachinery
    Return: void
    Descripcion: Actualiza una maquinaria rentada
    */
    public void updateMaquinariaRentada(RentedMachinery rentedMachinery) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "TipoFacturacion",  rentedMachinery.getBillingType() );
        contentValues.put( "TipoDeServicio", rentedMachinery.getServiceType() );
        contentValues.put( "Proveedor",  rentedMachinery.getSupplier() );
        contentValues.put( "Fecha",  rentedMachinery.getDate() );
        contentValues.put( "PagoHRS",  rentedMachinery.getHourlyRate() );
        contentValues.put( "Maquinaria",  rentedMachinery.getMachinery() );
        contentValues.put( "OrigenDestino",  rentedMachinery.getOriginDestination() );
        contentValues.put( "CentroDeCosto",  rentedMachinery.getCostCenter() );
        contentValues.put( "ClaveDeLabor",  rentedMachinery.getLaborCode() );
        contentValues.put( "Area",  rentedMachinery.getHectares() );
        contentValues.put( "Cantidad",  rentedMachinery.getUnits() );
        contentValues.put( "HorometroInicial",  rentedMachinery.getStartHourMeter() );
        contentValues.put( "HorometroFinal",  rentedMachinery.getEndHourMeter() );
        contentValues.put( "Latitud",  rentedMachinery.getLatitude() );
        contentValues.put( "Longitud",  rentedMachinery.getLongitude() );

        database = this.getWritableDatabase();
        // Unlike the line update, this one also rewrites Latitud and Longitud. Transferido is not
        // written.
        database.update("tblmaquinariarentada", contentValues, "Id=" + rentedMachinery.getId(), null);
        database.close();
    }

    /*
    Metodo: insertViajePalangana()
    Params: Haul haul
    Return: int
    Descripcion: Inserta un viaje y devuelve su id, -1 si hubo un error al insertar
    */
    public int insertViajePalangana(Haul haul ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "Fecha",  haul.getDate() );
        contentValues.put( "Vehiculo",  haul.getVehicle() );
        contentValues.put( "Envio",  haul.getShipment() );
        contentValues.put( "TipoDePago",  haul.getPaymentType() );
        contentValues.put( "Piloto",  haul.getPilot() );
        contentValues.put( "CentroDeCosto",  haul.getCostCenter() );
        contentValues.put( "ClaveDeLabor",  haul.getLaborCode() );
        contentValues.put( "Origen",  haul.getOrigin() );
        contentValues.put( "Destino",  haul.getDestination() );
        contentValues.put( "HubodometroInicial",  haul.getStartOdometer() );
        contentValues.put( "HubodometroFinal",  haul.getEndOdometer() );
        contentValues.put( "Distancia",  haul.getDistance() );
        contentValues.put( "Material",  haul.getMaterial() );
        // Observaciones takes the labor description field, and the readers put it back there.
        contentValues.put( "Observaciones",  haul.getLaborDescription() );
        contentValues.put( "Latitud",  haul.getLatitude() );
        contentValues.put( "Longitud",  haul.getLongitude() );

        database = this.getWritableDatabase();
        long insertId = database.insert("tblviajepalangana", null, contentValues);
        database.close();

        return (int) insertId;
    }

    /*
    Metodo: updateViajePalangana()
    Params: Haul haul
    Return: void
    Descripcion: Actualiza un viaje
    */
    public void updateViajePalangana(Haul haul) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "Fecha",  haul.getDate() );
        contentValues.put( "Vehiculo", haul.getVehicle() );
        contentValues.put( "Envio",  haul.getShipment() );
        contentValues.put( "TipoDePago",  haul.getPaymentType() );
        contentValues.put( "Piloto",  haul.getPilot() );
        contentValues.put( "CentroDeCosto",  haul.getCostCenter() );
        contentValues.put( "ClaveDeLabor",  haul.getLaborCode() );
        contentValues.put( "Origen",  haul.getOrigin() );
        contentValues.put( "Destino",  haul.getDestination() );
        contentValues.put( "HubodometroInicial",  haul.getStartOdometer() );
        contentValues.put( "HubodometroFinal",  haul.getEndOdometer() );
        contentValues.put( "Distancia",  haul.getDistance() );
        contentValues.put( "Material",  haul.getMaterial() );
        contentValues.put( "Observaciones",  haul.getLaborDescription() );
        contentValues.put( "Latitud",  haul.getLatitude() );
        contentValues.put( "Longitud",  haul.getLongitude() );

        database = this.getWritableDatabase();
        // Writes every column that insertViajePalangana writes, position included, to the row with
        // the Haul's Id.
        database.update("tblviajepalangana", contentValues, "Id=" + haul.getId(), null);
        database.close();
    }

    /*
    Metodo: setViajeTransferidoByIds()
    Params: int transferido, ArrayList Ids
    Return: void
    Descripcion: Marca como transferidos los viajes indicados
    */
    public void setViajeTransferidoByIds(int transferido, ArrayList<Integer> Ids) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "Transferido",  transferido );

        database = this.getWritableDatabase();

        // quita los corchetes de la lista para usarla en el IN
        String list = Ids.toString();
        // Example: [3, 7, 9] loses its first and then its last character, giving 3, 7, 9 and the
        // clause Id IN( 3, 7, 9). An empty list gives Id IN( ), which SQLite accepts and which
        // matches no row.
        String substring = list.substring(1,list.length());
        substring = substring.substring(0 , substring.length() - 1);
        database.update("tblviajepalangana", contentValues, "Id IN(" + " " + substring + ")" , null);

        database.close();
    }

    /*
    Metodo: setViajeTransferido()
    Params: int transferido, int id
    Return: void
    Descripcion: Marca como transferido un viaje
    */
    public void setViajeTransferido(int transferido, int id) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "Transferido",  transferido );

        database = this.getWritableDatabase();
        // Flags a single trip, chosen by its int Id.
        database.update("tblviajepalangana", contentValues, "Id=" + id, null);
        database.close();
    }

    /*
    Metodo: setMaquinariaRentadaTransferido()
    Params: int transferido, int id
    Return: void
    Descripcion: Marca como transferida una maquinaria rentada
    */
    public void setMaquinariaRentadaTransferido(int transferido, int id) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "Transferido",  transferido );

        database = this.getWritableDatabase();
        database.update("tblmaquinariarentada", contentValues, "Id = " + id, null);
        database.close();
    }

    /*
    Metodo: setMaquinariaRentadaTransferidoByIds()
    Params: int transferido, ArrayList Ids
    Return: void
    Descripcion: Marca como transferidas las maquinarias rentadas indicadas
    */
    public void setMaquinariaRentadaTransferidoByIds(int transferido, ArrayList<Integer> Ids) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "Transferido",  transferido );

        database = this.getWritableDatabase();

        String list = Ids.toString();
        // Here the brackets become parentheses, so [3, 7] gives Id IN  (3, 7). The values are
        // Integers, so the list holds only digits, commas and spaces.
        String substring = list.replace("[", "(");
        substring = substring.replace("]", ")");
        database.update("tblmaquinariarentada", contentValues, "Id IN  " + substring, null);

        database.close();
    }

    /**
     * Builds a JSON array of rented machinery not yet transferred, optionally limited to one date
     * and one Id. It returns an empty string, not [], when nothing matches or a JSONException
     * occurs.
     */
    public String getMaquinariaRentadaJson(int id, String fecha  ) {

        String json = "";

        JSONArray records = new JSONArray();

        database = this.getWritableDatabase();

        try {

            sql = "";
            sql = " SELECT Id ";
            sql += " ,TipoFacturacion   ";
            sql += " ,TipoDeServicio   ";
            sql += " ,Proveedor   ";
            sql += " ,Fecha   ";
            sql += " ,PagoHRS   ";
            sql += " ,OrigenDestino   ";
            sql += " ,Maquinaria   ";
            sql += " ,CentroDeCosto   ";
            sql += " ,ClaveDeLabor   ";
            sql += " ,HorometroInicial   ";
            sql += " ,HorometroFinal   ";
            sql += " ,Area   ";
            sql += " ,Cantidad   ";
            sql += " ,Latitud  ";
            sql += " ,Longitud  ";
            sql += " ,Transferido ";

            sql += " FROM tblmaquinariarentada";

            // Only rows with Transferido 0 are included, so a row drops out once
            // setMaquinariaRentadaTransferido or the ByIds variant marks it.
            sql += " WHERE Transferido  =  0   ";

            String[] args = null;
            // An empty fecha or '0' means every date, and an id of 0 or less means every Id.
            if (!fecha.isEmpty() && !fecha.equals("0") ) {
                sql += " AND Fecha = ?";
                args = new String[]{fecha};
            }

            if ( id > 0 ) {
                // id is an int, so it is appended as digits rather than bound.
                sql += " AND Id = " + id ;
            }

            Cursor cursor = database.rawQuery(sql, args);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();

                    // getString returns column values as text, so numbers go into the JSON as
                    // strings. A NULL column gives null, and JSONObject.put with null removes the
                    // key, so that key is absent from the object.
                    rows.put("id", cursor.getString(cursor.getColumnIndex("Id")));
                    rows.put("tipoFacturacion", cursor.getString(cursor.getColumnIndex("TipoFacturacion")));
                    rows.put("tipoDeServicio", cursor.getString(cursor.getColumnIndex("TipoDeServicio")));
                    rows.put("proveedor", cursor.getString(cursor.getColumnIndex("Proveedor")));
                    rows.put("fecha", cursor.getString(cursor.getColumnIndex("Fecha")));
                    rows.put("pagoHrs", cursor.getString(cursor.getColumnIndex("PagoHRS")));
                    rows.put("origenDestino", cursor.getString(cursor.getColumnIndex("OrigenDestino")));
                    rows.put("maquinaria", cursor.getString(cursor.getColumnIndex("Maquinaria")));
                    rows.put("centroDeCosto", cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
                    rows.put("claveDeLabor", cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
                    rows.put("cantidad", cursor.getString(cursor.getColumnIndex("Cantidad")));
                    rows.put("area", cursor.getString(cursor.getColumnIndex("Area")));
                    rows.put("horometroInicial", cursor.getString(cursor.getColumnIndex("HorometroInicial")));
                    rows.put("horometroFinal", cursor.getString(cursor.getColumnIndex("HorometroFinal")));
                    rows.put("latitud", cursor.getString(cursor.getColumnIndex("Latitud")));
                    rows.put("longitud", cursor.getString(cursor.getColumnIndex("Longitud")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                // records is turned into text only when rows exist, which is why an empty result
                // stays the empty string.
                json = records.toString();
            }
            cursor.close();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.close();
        return json;
    }



    /**
     * Builds the JSON of a document's untransferred hand-labor rows, each carrying the Manual flag
     * of its trato under its labor key.
     */
    public String getManoDeObraJsonByDocumento(String documento  ) {

        String json = "";

        JSONArray records = new JSONArray();

        database = this.getWritableDatabase();

        try {

            sql = "";
            sql += " SELECT a.Id ";
            sql += " ,a.NumeroDeDocumento ";
            sql += " ,a.CentroDeCosto  ";
            sql += " ,a.Fecha ";
            sql += " ,a.Trato ";
            sql += " ,a.NumeroDeEmpleado ";
            sql += " ,a.Caporal ";
            sql += " ,a.Cantidad ";
            sql += " ,a.Area ";
            sql += " ,a.Horas ";
            sql += " ,a.HorasExtras ";
            sql += " ,a.Latitud ";
            sql += " ,a.Longitud ";
            sql += " ,a.Transferido ";
            sql += " ,a.ClaveDeLabor ";
            sql += " ,IFNULL(b.Manual,0) as Manual ";


            sql += " FROM tbllaboresmanodeobra a";
            // The left join matches on both labor key and trato. Rows without an efficiency get
            // Manual 0, and a pair listed twice in the efficiencies yields one object per match.
            sql += " LEFT JOIN  tbllaboresagricolaseficiencias b ON a.ClaveDeLabor = b.ClaveDelabor AND a.Trato = b.Trato";

            sql += " WHERE a.NumeroDeDocumento = ?";
            sql += " AND a.Transferido  =  0   ";

            Cursor cursor = database.rawQuery(sql, new String[]{documento});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();

                    rows.put("fecha", cursor.getString(cursor.getColumnIndex("Fecha")));
                    rows.put("centrodecosto", cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
                    rows.put("clavedelabor", cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
                    rows.put("numerodeempleado",cursor.getString(cursor.getColumnIndex("NumeroDeEmpleado")));
                    rows.put("caporal",cursor.getString(cursor.getColumnIndex("Caporal")));
                    rows.put("trato",cursor.getString(cursor.getColumnIndex("Trato")));
                    rows.put("cantidad",cursor.getString(cursor.getColumnIndex("Cantidad")));
                    rows.put("area",cursor.getString(cursor.getColumnIndex("Area")));
                    rows.put("horas",cursor.getString(cursor.getColumnIndex("Horas")));
                    rows.put("horasextras",cursor.getString(cursor.getColumnIndex("HorasExtras")));
                    rows.put("manual",cursor.getString(cursor.getColumnIndex("Manual")));
                    // The document number is sent under the key numerodemovimiento.
                    rows.put("numerodemovimiento",cursor.getString(cursor.getColumnIndex("NumeroDeDocumento")));
                    rows.put("latitud",cursor.getString(cursor.getColumnIndex("Latitud")));
                    rows.put("longitud",cursor.getString(cursor.getColumnIndex("Longitud")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                json = records.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.close();
        return json;
    }

    /**
     * Builds the JSON of every attendance row of a date, whatever its Finalizar value. Only the
     * employee, date and position are sent.
     */
    public String getAsistenciaPersonalJson(String fecha) {

        String json = "";

        JSONArray records = new JSONArray();

        database = this.getWritableDatabase();

        try {

            sql = "";
            sql = " SELECT a.NumeroDeEmpleado, a.Fecha ,Latitud,Longitud";

            sql += " FROM tbllasistenciapersonal a ";

            sql += " WHERE a.Fecha = ?";

            Cursor cursor = database.rawQuery(sql, new String[]{fecha});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();

                    rows.put("numerodeempleado", cursor.getString(cursor.getColumnIndex("NumeroDeEmpleado")));
                    rows.put("fecha", cursor.getString(cursor.getColumnIndex("Fecha")));
                    rows.put("latitud", cursor.getString(cursor.getColumnIndex("Latitud")));
                    rows.put("longitud", cursor.getString(cursor.getColumnIndex("Longitud")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                json = records.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.close();
        return json;
    }

    /**
     * Builds the JSON of the personnel of every line in a document, transferred or not.
     */
    public String getLaborPersonalJsonByDocumento(String documento ) {

        JSONArray records = new JSONArray();

        String json = "";
        database = this.getWritableDatabase();

        try {
            sql = " SELECT ";
            sql +=" a.IdLabor ";
            sql +=" ,a.NumeroDeEmpleado ";
            sql +=" ,a.Caporal ";
            sql +=" ,a.TipoDeOperador ";
            sql +=" ,a.TipoDeLabor ";
            sql +=" ,a.Trato ";
            sql +=" ,a.HorasOrdinarias  ";
            sql +=" ,a.HorasDobles  ";
            sql +=" ,a.HorasExtras";
            sql +=" ,a.Cantidad  ";
            sql += " FROM tbllaborespersonal a ";
            // The inner join reaches the document through the parent line, so personnel whose line
            // no longer exists are left out.
            sql += " INNER JOIN tbllaboresagricolasmaquinaria b on a.IdLabor = b.Id ";
            sql += " WHERE b.NumeroDeDocumento = ?";

            Cursor cursor = database.rawQuery(sql, new String[]{documento});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();
                    // IdLabor ties each object to the line object with the same IdLabor in
                    // getLaborMaquinariaJsonByDocumento.
                    rows.put("IdLabor", cursor.getString(cursor.getColumnIndex("IdLabor")));
                    rows.put("NumeroDeEmpleado", cursor.getString(cursor.getColumnIndex("NumeroDeEmpleado")));
                    rows.put("Caporal", cursor.getString(cursor.getColumnIndex("Caporal")));
                    rows.put("TipoDeOperador", cursor.getString(cursor.getColumnIndex("TipoDeOperador")));
                    rows.put("TipoDeLabor", cursor.getString(cursor.getColumnIndex("TipoDeLabor")));
                    rows.put("Trato", cursor.getString(cursor.getColumnIndex("Trato")));
                    rows.put("HorasOrdinarias", cursor.getString(cursor.getColumnIndex("HorasOrdinarias")));
                    rows.put("HorasDobles", cursor.getString(cursor.getColumnIndex("HorasDobles")));
                    rows.put("HorasExtras", cursor.getString(cursor.getColumnIndex("HorasExtras")));
                    rows.put("Cantidad", cursor.getString(cursor.getColumnIndex("Cantidad")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                json = records.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.close();

        return json;
    }

    /**
     * Builds the JSON of a document's lines, whatever their Transferido value. An empty string
     * means no lines or a JSONException.
     */
    public String getLaborMaquinariaJsonByDocumento(String documento) {

        String json;
        JSONArray records = new JSONArray();

        database = this.getWritableDatabase();

        try {

            sql = "";
            sql = " SELECT a.Id, a.NumeroDeDocumento, a.ClaveDeLabor,a.Fecha,a.TipoMaquina,a.Contratista,a.Contrato ";
            sql += " ,a.OperadorMaquina ,a.IdMaquina,a.Implemento ,a.CentroDeCosto,a.LecturaInicialHorometro ";
            sql += " ,a.LecturaFinalHorometro ";
            sql += " ,IFNULL(a.Horas,0) AS Horas  ";
            sql += " ,IFNULL(a.Area,0) AS Area  ";
            sql += " ,a.Observaciones  ";
            sql += " ,a.CaudalimetroInicial ";
            sql += " ,a.CaudalimetroFinal ";
            sql += " ,a.HorasCaudalimetro  ";
            sql += " ,a.IdLaborAgricolaMaquinaria ";
            sql += " ,a.Transferido ";
            sql += " ,a.Latitud,a.Longitud ";
            sql += "        FROM tbllaboresagricolasmaquinaria a ";
            sql += " WHERE a.NumeroDeDocumento= ?";

            Cursor cursor = database.rawQuery(sql, new String[]{documento});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();
                    // The local line Id goes out under IdLabor, the key the personnel and
                    // lost-time objects use for their parent line.
                    rows.put("IdLabor", cursor.getString(cursor.getColumnIndex("Id")));
                    rows.put("NumeroDeDocumento", cursor.getString(cursor.getColumnIndex("NumeroDeDocumento")));
                    rows.put("ClaveDeLabor", cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
                    rows.put("Fecha", cursor.getString(cursor.getColumnIndex("Fecha")));
                    rows.put("TipoMaquina", cursor.getString(cursor.getColumnIndex("TipoMaquina")));
                    rows.put("Contratista", cursor.getString(cursor.getColumnIndex("Contratista")));
                    rows.put("Contrato", cursor.getString(cursor.getColumnIndex("Contrato")));
                    rows.put("OperadorMaquina", cursor.getString(cursor.getColumnIndex("OperadorMaquina")));
                    rows.put("IdMaquina", cursor.getString(cursor.getColumnIndex("IdMaquina")));
                    rows.put("Implemento", cursor.getString(cursor.getColumnIndex("Implemento")));
                    rows.put("CentroDeCosto", cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
                    rows.put("LecturaInicialHorometro", cursor.getString(cursor.getColumnIndex("LecturaInicialHorometro")));
                    rows.put("LecturaFinalHorometro", cursor.getString(cursor.getColumnIndex("LecturaFinalHorometro")));
                    // Horas and Area pass through IFNULL, so a NULL reads as '0' here instead of
                    // dropping the key.
                    rows.put("Horas", cursor.getString(cursor.getColumnIndex("Horas")));
                    rows.put("Area", cursor.getString(cursor.getColumnIndex("Area")));
                    rows.put("Observaciones", cursor.getString(cursor.getColumnIndex("Observaciones")));
                    rows.put("CaudalimetroInicial", cursor.getString(cursor.getColumnIndex("CaudalimetroInicial")));
                    rows.put("CaudalimetroFinal", cursor.getString(cursor.getColumnIndex("CaudalimetroFinal")));
                    rows.put("HorasCaudalimetro", cursor.getString(cursor.getColumnIndex("HorasCaudalimetro")));
                    rows.put("Latitud", cursor.getString(cursor.getColumnIndex("Latitud")));
                    rows.put("Longitud", cursor.getString(cursor.getColumnIndex("Longitud")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                json = records.toString();
            } else {
                json = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            json = "";
        }

        database.close();

        return json;
    }

    /**
     * Builds the JSON of the lost time of all lines in a document, transferred or not.
     */
    public String getLaborTiempoPerdidoJsonByDocumento(String documento) {

        JSONArray records = new JSONArray();

        String json = "";
        database = this.getWritableDatabase();

        try {
            sql = " SELECT a.OrdenDeTrabajoMaquinaria ";
            // IdMaquina is taken from the parent line, not from the copy stored in the lost-time
            // row.
            sql += " ,b.IdMaquina ";
            sql += " ,a.IdLabor ";
            sql += " ,a.ClaveTiempoPerdido ";
            sql += " ,a.HoraInicial ";
            sql += " ,a.HoraFinal ";
            sql += " ,a.Horas ";
            sql += " FROM tbllaborestiempoperdido a ";
            sql += " INNER JOIN tbllaboresagricolasmaquinaria b on a.IdLabor = b.Id ";
            sql += " WHERE b.NumeroDeDocumento = ?";

            Cursor cursor = database.rawQuery(sql, new String[]{documento});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();
                    rows.put("IdLabor", cursor.getString(cursor.getColumnIndex("IdLabor")));
                    rows.put("OrdenDeTrabajoMaquinaria", cursor.getString(cursor.getColumnIndex("OrdenDeTrabajoMaquinaria")));
                    rows.put("IdMaquina", cursor.getString(cursor.getColumnIndex("IdMaquina")));
                    rows.put("ClaveTiempoPerdido", cursor.getString(cursor.getColumnIndex("ClaveTiempoPerdido")));
                    rows.put("HoraInicial", cursor.getString(cursor.getColumnIndex("HoraInicial")));
                    rows.put("HoraFinal", cursor.getString(cursor.getColumnIndex("HoraFinal")));
                    rows.put("Horas", cursor.getString(cursor.getColumnIndex("Horas")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                json = records.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.close();
        return json;
    }

    /**
     * Builds the JSON of untransferred trips, with the same optional date and Id filters and the
     * same empty-string result as getMaquinariaRentadaJson.
     */
    public String getViajesJson(int id, String fecha  ) {

        String json = "";

        JSONArray records = new JSONArray();

        database = this.getWritableDatabase();

        try {

            sql = "";
            sql = " SELECT Id ";
            sql += " ,Fecha   ";
            sql += " ,Vehiculo   ";
            sql += " ,Envio   ";
            sql += " ,TipoDePago   ";
            sql += " ,Piloto   ";
            sql += " ,CentroDeCosto   ";
            sql += " ,ClaveDeLabor   ";
            sql += " ,Origen   ";
            sql += " ,Destino   ";
            sql += " ,HubodometroInicial   ";
            sql += " ,HubodometroFinal   ";
            sql += " ,Distancia ";
            sql += " ,Material  ";
            sql += " ,Observaciones  ";
            sql += " ,Latitud  ";
            sql += " ,Longitud  ";
            sql += " ,Transferido  ";

            sql += " FROM tblviajepalangana";
            sql += " WHERE Transferido  =  0   ";

            String[] args = null;
            if (!fecha.isEmpty() && !fecha.equals("0") ) {
                sql += " AND Fecha = ?";
                args = new String[]{fecha};
            }

            if ( id > 0 ) {
                // id is an int, so it is appended as digits.
                sql += " AND Id = " + id;
            }

            Cursor cursor = database.rawQuery(sql, args);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {

                    JSONObject rows = new JSONObject();
                    rows.put("id", cursor.getString(cursor.getColumnIndex("Id")));
                    rows.put("fecha", cursor.getString(cursor.getColumnIndex("Fecha")));
                    rows.put("vehiculo", cursor.getString(cursor.getColumnIndex("Vehiculo")));
                    rows.put("envio", cursor.getString(cursor.getColumnIndex("Envio")));
                    rows.put("tipoDePago", cursor.getString(cursor.getColumnIndex("TipoDePago")));
                    rows.put("piloto", cursor.getString(cursor.getColumnIndex("Piloto")));
                    rows.put("centroDeCosto", cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
                    rows.put("claveDeLabor", cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
                    rows.put("origen", cursor.getString(cursor.getColumnIndex("Origen")));
                    rows.put("destino", cursor.getString(cursor.getColumnIndex("Destino")));
                    rows.put("hubodometroInicial", cursor.getString(cursor.getColumnIndex("HubodometroInicial")));
                    rows.put("hubodometroFinal", cursor.getString(cursor.getColumnIndex("HubodometroFinal")));
                    rows.put("distancia", cursor.getString(cursor.getColumnIndex("Distancia")));
                    rows.put("material", cursor.getString(cursor.getColumnIndex("Material")));
                    rows.put("observaciones", cursor.getString(cursor.getColumnIndex("Observaciones")));
                    rows.put("latitud", cursor.getString(cursor.getColumnIndex("Latitud")));
                    rows.put("longitud", cursor.getString(cursor.getColumnIndex("Longitud")));

                    records.put(rows);
                    cursor.moveToNext();
                }
                json = records.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        database.close();
        return json;
    }

    /*
    Metodo: exceedsDailyHours()
    Params: String numeroDeDocumento, String numeroDeEmpleado, Double horas
    Return: boolean
    Descripcion: Indica si las horas ya registradas del empleado en el documento mas las nuevas superan 8
    */
    public boolean exceedsDailyHours(String numeroDeDocumento, String numeroDeEmpleado, Double horas) {

        // horas must not be null, since it is unboxed with doubleValue.
        database = this.getWritableDatabase();

        sql = "";
        // An aggregate without GROUP BY always returns one row, and IFNULL makes the sum 0 when
        // the employee has no rows. So getCount is 1, and the sum test decides the result.
        sql  = " SELECT IFNULL(SUM(Horas),0) AS Horas";
        sql += " FROM tbllaboresmanodeobra";
        sql += " WHERE NumeroDeDocumento = ?";
        sql += " AND NumeroDeEmpleado = ?";

        // Example: 6.5 hours stored plus 2 new gives 8.5, above 8, so the result is true. With 1.5
        // new the total is exactly 8.0, which is allowed, so the result is false. The limit
        // applies per document number, not per date.
        Cursor cursor = database.rawQuery(sql, new String[]{numeroDeDocumento, numeroDeEmpleado});
        cursor.moveToFirst();

        // sin registros tambien se considera excedido
        boolean response = cursor.getCount() <= 0
                || !(cursor.getDouble(cursor.getColumnIndex("Horas")) + horas.doubleValue() <= 8.0);

        database.close();
        cursor.close();
        return response;
    }

    /**
     * True when the employee already has a row with this trato in the document. A non-empty labor
     * key or cost center narrows the match, and an empty one leaves that column unchecked.
     */
    public boolean existsLaborManoDeObra(String numeroDeDocumento, String numeroDeEmpleado, String trato, String claveDeLabor, String centroDeCosto) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id, Trato, CentroDeCosto, ClaveDeLabor ";

        sql += " FROM tbllaboresmanodeobra";

        ArrayList<String> args = new ArrayList<>();
        sql += " WHERE NumeroDeDocumento = ?";
        args.add(numeroDeDocumento);
        sql += " AND NumeroDeEmpleado = ?";
        args.add(numeroDeEmpleado);
        sql += " AND Trato = ?";
        args.add(trato);
        if (!claveDeLabor.isEmpty()) {
            // ClaveDelabor resolves to ClaveDeLabor because SQLite ignores case in column names.
            sql += " AND ClaveDelabor = ?";
            args.add(claveDeLabor);
        }
        if (!centroDeCosto.isEmpty()) {
            sql += " AND CentroDeCosto = ?";
            args.add(centroDeCosto);
        }

        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));

        boolean isExisting = cursor.getCount() > 0;

        database.close();

        cursor.close();
        return isExisting;
    }

    /*
    Metodo: isManoDeObraFinalizada()
    Params: String numeroDeDocumento
    Return: boolean
    Descripcion: Verifica si el documento de mano de obra tiene registros finalizados
    */
    public boolean isManoDeObraFinalizada( String numeroDeDocumento ) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id, Trato, CentroDeCosto, ClaveDeLabor ";

        sql += " FROM tbllaboresmanodeobra";

        sql += " WHERE NumeroDeDocumento = ?";
        // A single row with Finalizado 1 makes the whole document count as finalized.
        sql += " AND Finalizado = 1";

        Cursor cursor = database.rawQuery(sql, new String[]{numeroDeDocumento});

        boolean isExisting = cursor.getCount() > 0;

        database.close();

        cursor.close();
        return isExisting;
    }

    /**
     * Loads one trip by Id into a Haul. With no matching row, the Haul keeps what its constructor
     * set.
     */
    public Haul getViajeById(int id) {

        Haul haul = new Haul();

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id ";
        sql += " ,Fecha   ";
        sql += " ,Vehiculo   ";
        sql += " ,Envio   ";
        sql += " ,TipoDePago   ";
        sql += " ,Piloto   ";
        sql += " ,CentroDeCosto   ";
        sql += " ,ClaveDeLabor   ";
        sql += " ,Origen   ";
        sql += " ,Destino   ";
        sql += " ,HubodometroInicial   ";
        sql += " ,HubodometroFinal   ";
        sql += " ,Distancia ";
        sql += " ,Material  ";
        sql += " ,Observaciones  ";
        sql += " ,Latitud  ";
        sql += " ,Longitud  ";
        sql += " ,Transferido  ";
        sql += " FROM tblviajepalangana";

        // id is an int, appended as digits.
        sql += " WHERE Id = " + id;

        Cursor cursor = database.rawQuery(sql ,null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            haul.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            haul.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            haul.setVehicle(cursor.getString(cursor.getColumnIndex("Vehiculo")));
            haul.setShipment(cursor.getInt(cursor.getColumnIndex("Envio")));
            haul.setPaymentType(cursor.getInt(cursor.getColumnIndex("TipoDePago")));
            haul.setPilot(cursor.getString(cursor.getColumnIndex("Piloto")));
            haul.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            haul.setLaborCode(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            haul.setOrigin(cursor.getString(cursor.getColumnIndex("Origen")));
            haul.setDestination(cursor.getString(cursor.getColumnIndex("Destino")));
            haul.setStartOdometer(cursor.getString(cursor.getColumnIndex("HubodometroInicial")));
            haul.setEndOdometer(cursor.getString(cursor.getColumnIndex("HubodometroFinal")));
            haul.setDistance(cursor.getString(cursor.getColumnIndex("Distancia")));
            haul.setMaterial(cursor.getInt(cursor.getColumnIndex("Material")));
            haul.setLaborDescription(cursor.getString(cursor.getColumnIndex("Observaciones")));
            haul.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            haul.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));
            haul.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            cursor.moveToNext();
        }

        database.close();
        return haul;

    }



    /**
     * Loads one rented machinery row by Id. With no matching row, the object keeps what its
     * constructor set.
     */
    public RentedMachinery getMaquinariaRentadaById(int id) {

        RentedMachinery rentedMachinery = new RentedMachinery();

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id ";
        sql += " ,TipoFacturacion   ";
        sql += " ,TipoDeServicio   ";
        sql += " ,Proveedor   ";
        sql += " ,Fecha   ";
        sql += " ,PagoHRS   ";
        sql += " ,OrigenDestino   ";
        sql += " ,Maquinaria   ";
        sql += " ,CentroDeCosto   ";
        sql += " ,ClaveDeLabor   ";
        sql += " ,HorometroInicial   ";
        sql += " ,HorometroFinal   ";
        sql += " ,Area   ";
        sql += " ,Cantidad   ";
        sql += " ,Latitud  ";
        sql += " ,Longitud  ";
        sql += " ,Transferido ";
        sql += " FROM tblmaquinariarentada";

        sql += " WHERE Id = " + id;

        Cursor cursor = database.rawQuery(sql ,null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            rentedMachinery.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            rentedMachinery.setBillingType(cursor.getString(cursor.getColumnIndex("TipoFacturacion")));
            rentedMachinery.setServiceType(cursor.getInt(cursor.getColumnIndex("TipoDeServicio")));
            rentedMachinery.setSupplier(cursor.getString(cursor.getColumnIndex("Proveedor")));
            rentedMachinery.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            rentedMachinery.setHourlyRate(cursor.getInt(cursor.getColumnIndex("PagoHRS")));
            rentedMachinery.setOriginDestination(cursor.getInt(cursor.getColumnIndex("OrigenDestino")));
            rentedMachinery.setMachinery(cursor.getString(cursor.getColumnIndex("Maquinaria")));
            rentedMachinery.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            rentedMachinery.setLaborCode(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            // Cantidad goes back to units and Area to hectares, the reverse of the mapping in
            // insertMaquinariaRentada.
            rentedMachinery.setUnits(cursor.getString(cursor.getColumnIndex("Cantidad")));
            rentedMachinery.setHectares(cursor.getString(cursor.getColumnIndex("Area")));
            rentedMachinery.setStartHourMeter(cursor.getString(cursor.getColumnIndex("HorometroInicial")));
            rentedMachinery.setEndHourMeter(cursor.getString(cursor.getColumnIndex("HorometroFinal")));
            rentedMachinery.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            rentedMachinery.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));
            rentedMachinery.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            cursor.moveToNext();
        }

        database.close();

        return rentedMachinery;

    }

    /**
     * Lists rented machinery with catalog descriptions for billing type, service type, supplier
     * and origin-destination. An empty fecha or '0' lists every date.
     */
    public ArrayList getMaquinariaRentadaByFecha(String fechaParam) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id ";
        sql += " ,a.TipoFacturacion   ";
        sql += " ,b.Descripcion AS TipoFacturacionDescripcion";
        sql += " ,a.TipoDeServicio   ";
        sql += " ,e.Descripcion TipoDeServicioDescripcion   ";
        sql += " ,a.Proveedor   ";
        sql += " ,c.Descripcion AS ProveedorNombre";
        sql += " ,a.Fecha   ";
        sql += " ,a.PagoHRS   ";
        sql += " ,a.OrigenDestino   ";
        sql += " ,d.Descripcion AS OrigenDestinoDescripcion ";
        sql += " ,a.Maquinaria   ";
        sql += " ,a.CentroDeCosto   ";
        sql += " ,a.ClaveDeLabor   ";
        sql += " ,a.HorometroInicial   ";
        sql += " ,a.HorometroFinal   ";
        sql += " ,a.Area   ";
        sql += " ,a.Cantidad   ";
        sql += " ,a.Latitud  ";
        sql += " ,a.Longitud  ";
        sql += " ,a.Transferido ";
        sql += " FROM tblmaquinariarentada a ";
        sql += " LEFT JOIN tbltipofacturacion b ON  a.TipoFacturacion = b.TipoDeFactura";
        sql += " LEFT JOIN tblproveedor c ON c.Proveedor = a.Proveedor ";
        sql += " LEFT JOIN tblorigiendestino d ON d.OrigenDestino = a.OrigenDestino ";
        // Service types are joined on both service and billing type, because in tbltiposervicio a
        // service code belongs to a billing type.
        sql += " LEFT JOIN tbltiposervicio e ON e.TipoDeServicio = a.TipoDeServicio AND e.TipoFacturacion = a.TipoFacturacion ";

        String[] args = null;
        if (!fechaParam.isEmpty() && !fechaParam.equals("0") ) {
            sql += " WHERE a.Fecha = ?";
            args = new String[]{fechaParam};
        }

        // Id is unique, so rows come out newest first and the later sort keys never change the
        // order.
        sql += " ORDER BY a.Id DESC , a.Fecha ASC, a.Transferido ";


        Cursor cursor = database.rawQuery(sql, args);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            RentedMachinery rentedMachinery = new RentedMachinery();

            rentedMachinery.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            rentedMachinery.setBillingType(cursor.getString(cursor.getColumnIndex("TipoFacturacion")));
            rentedMachinery.setBillingTypeDescription(cursor.getString(cursor.getColumnIndex("TipoFacturacionDescripcion")));
            rentedMachinery.setServiceType(cursor.getInt(cursor.getColumnIndex("TipoDeServicio")));
            rentedMachinery.setServiceTypeDescription(cursor.getString(cursor.getColumnIndex("TipoDeServicioDescripcion")));
            rentedMachinery.setSupplier(cursor.getString(cursor.getColumnIndex("Proveedor")));
            rentedMachinery.setSupplierName(cursor.getString(cursor.getColumnIndex("ProveedorNombre")));
            rentedMachinery.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            rentedMachinery.setHourlyRate(cursor.getInt(cursor.getColumnIndex("PagoHRS")));
            rentedMachinery.setOriginDestination(cursor.getInt(cursor.getColumnIndex("OrigenDestino")));
            rentedMachinery.setOriginDestinationDescription(cursor.getString(cursor.getColumnIndex("OrigenDestinoDescripcion")));
            rentedMachinery.setMachinery(cursor.getString(cursor.getColumnIndex("Maquinaria")));
            rentedMachinery.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            rentedMachinery.setLaborCode(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            rentedMachinery.setUnits(cursor.getString(cursor.getColumnIndex("Cantidad")));
            rentedMachinery.setHectares(cursor.getString(cursor.getColumnIndex("Area")));
            rentedMachinery.setStartHourMeter(cursor.getString(cursor.getColumnIndex("HorometroInicial")));
            rentedMachinery.setEndHourMeter(cursor.getString(cursor.getColumnIndex("HorometroFinal")));
            rentedMachinery.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            rentedMachinery.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));
            rentedMachinery.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            all.add(rentedMachinery);
            cursor.moveToNext();
        }

        database.close();
        return all;
    }

    /**
     * Lists trips with names from the payment-type, material, machinery, personnel and origin
     * catalogs. An empty fecha or '0' lists every date.
     */
    public ArrayList getViajePalanganaByFecha(String fecha) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT a.Id ";
        sql += " ,a.Fecha   ";
        sql += " ,a.Vehiculo   ";
        sql += " ,e.Descripcion AS VehiculoDescripcion ";
        sql += " ,a.Envio   ";
        sql += " ,a.TipoDePago   ";
        sql += " ,b.Descripcion AS TipoDePagoDescripcion ";
        sql += " ,a.Piloto   ";
        sql += " ,f.Descripcion AS PilotoDescripcion   ";
        sql += " ,a.CentroDeCosto   ";
        sql += " ,a.ClaveDeLabor   ";
        sql += " ,a.Origen   ";
        sql += " ,g.Descripcion AS OrigenDescripcion   ";
        sql += " ,a.Destino   ";
        // DestinoDescripcion is always the empty string, because no destination catalog is joined.
        sql += " ,'' AS DestinoDescripcion   ";
        sql += " ,a.HubodometroInicial   ";
        sql += " ,a.HubodometroFinal   ";
        sql += " ,a.Distancia ";
        sql += " ,a.Material  ";
        sql += " ,c.Descripcion AS MaterialDescripcion ";
        sql += " ,a.Observaciones  ";
        sql += " ,a.Latitud  ";
        sql += " ,a.Longitud  ";
        sql += " ,a.Transferido  ";
        sql += " FROM tblviajepalangana a ";
        sql += " LEFT JOIN tbltipopago b ON a.TipoDePago = b.TipoDePago ";
        sql += " LEFT JOIN tblmateriales c ON c.Material = a.Material ";
        // The vehicle is a machinery code, so its name comes from tblmaquinaria by CentroDeCosto.
        sql += " LEFT JOIN tblmaquinaria e ON e.CentroDeCosto = a.Vehiculo ";
        // The pilot's name comes from tblpersonal. Writing a. Piloto with a space is still a valid
        // qualified name in SQLite.
        sql += " LEFT JOIN tblpersonal f ON f.NumeroDeEmpleado = a. Piloto ";
        sql += " LEFT JOIN tblorigen g ON g.Origen = a.Origen ";

        String[] args = null;
        if (!fecha.isEmpty() && !fecha.equals("0") ) {
            sql += " WHERE a.Fecha = ?";
            args = new String[]{fecha};
        }

        sql += " ORDER BY a.Id DESC, a.Fecha ASC, a.Transferido ";

        Cursor cursor = database.rawQuery(sql, args);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Haul haul = new Haul();

            haul.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            haul.setDate(cursor.getString(cursor.getColumnIndex("Fecha")));
            haul.setVehicle(cursor.getString(cursor.getColumnIndex("Vehiculo")));
            haul.setVehicleDescription(cursor.getString(cursor.getColumnIndex("VehiculoDescripcion")));
            haul.setShipment(cursor.getInt(cursor.getColumnIndex("Envio")));
            haul.setPaymentType(cursor.getInt(cursor.getColumnIndex("TipoDePago")));
            haul.setPaymentTypeDescription(cursor.getString(cursor.getColumnIndex("TipoDePagoDescripcion")));
            haul.setPilot(cursor.getString(cursor.getColumnIndex("Piloto")));
            haul.setPilotName(cursor.getString(cursor.getColumnIndex("PilotoDescripcion")));
            haul.setCostCenter(cursor.getString(cursor.getColumnIndex("CentroDeCosto")));
            haul.setLaborCode(cursor.getString(cursor.getColumnIndex("ClaveDeLabor")));
            haul.setOrigin(cursor.getString(cursor.getColumnIndex("Origen")));
            haul.setOriginDescription(cursor.getString(cursor.getColumnIndex("OrigenDescripcion")));
            haul.setDestination(cursor.getString(cursor.getColumnIndex("Destino")));
            haul.setDestinationDescription(cursor.getString(cursor.getColumnIndex("DestinoDescripcion")));
            haul.setStartOdometer(cursor.getString(cursor.getColumnIndex("HubodometroInicial")));
            haul.setEndOdometer(cursor.getString(cursor.getColumnIndex("HubodometroFinal")));
            haul.setDistance(cursor.getString(cursor.getColumnIndex("Distancia")));
            haul.setMaterial(cursor.getInt(cursor.getColumnIndex("Material")));
            haul.setMaterialDescription(cursor.getString(cursor.getColumnIndex("MaterialDescripcion")));
            haul.setLaborDescription(cursor.getString(cursor.getColumnIndex("Observaciones")));
            haul.setLatitude(cursor.getString(cursor.getColumnIndex("Latitud")));
            haul.setLongitude(cursor.getString(cursor.getColumnIndex("Longitud")));
            haul.setTransferred(cursor.getInt(cursor.getColumnIndex("Transferido")));

            all.add(haul);
            cursor.moveToNext();
        }

        database.close();
        return all;

    }

    /**
     * True when any row of the document has Transferido 1, the value setManoDeObraTransferido
     * writes as text and SQLite stores as 1.
     */
    public boolean hasTransferidoManoDeObra( String numeroDeDocumento ) {

        database = this.getWritableDatabase();
        sql = "";
        sql = " SELECT Id, Trato, CentroDeCosto, ClaveDeLabor ";

        sql += " FROM tbllaboresmanodeobra";

        sql += " WHERE NumeroDeDocumento = ?";
        sql += " AND Transferido = 1";

        Cursor cursor = database.rawQuery(sql, new String[]{numeroDeDocumento});

        boolean isExisting = cursor.getCount() > 0;

        database.close();

        cursor.close();
        return isExisting;
    }

    /**
     * Returns the Ids of untransferred trips, optionally for one date, as Integers, the element
     * type setViajeTransferidoByIds takes.
     */
    public ArrayList getViajeIdsPendientes( String fecha) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id ";
        sql += " FROM tblviajepalangana";

        sql += " WHERE Transferido  =  0   ";

        String[] args = null;
        if (!fecha.isEmpty() && !fecha.equals("0") ) {
            sql += " AND Fecha = ?";
            args = new String[]{fecha};
        }

        Cursor cursor = database.rawQuery(sql, args);

        // With no rows the loop is skipped and the list stays empty.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                all.add(cursor.getInt( cursor.getColumnIndex("Id") ) );
                cursor.moveToNext();
            }
        }

        database.close();
        return all;
    }

    /**
     * Same as getViajeIdsPendientes but for rented machinery. The Integer Ids suit
     * setMaquinariaRentadaTransferidoByIds.
     */
    public ArrayList getMaquinariaRentadaIdsPendientes( String fecha) {

        ArrayList all = new ArrayList();

        database = this.getWritableDatabase();

        sql = "";
        sql = " SELECT Id ";
        sql += " FROM tblmaquinariarentada";

        sql += " WHERE Transferido  =  0   ";

        String[] args = null;
        if (!fecha.isEmpty() && !fecha.equals("0") ) {
            sql += " AND Fecha = ?";
            args = new String[]{fecha};
        }

        Cursor cursor = database.rawQuery(sql, args);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                all.add(cursor.getInt( cursor.getColumnIndex("Id") ) );
                cursor.moveToNext();
            }
        }

        database.close();
        return all;
    }

    /**
     * Sets Transferido on a document's lines and on their personnel and lost time. The value
     * arrives as text, and INTEGER affinity stores '1' as 1.
     */
    public void setTransferidoByDocumento(String transferido, String numeroDeDocumento) {

        database = this.getWritableDatabase();

        sql = "";
        sql = " UPDATE  tbllaborespersonal  SET Transferido = ?";
        // Children are updated through EXISTS on their parent line, so only rows whose IdLabor
        // points at a line of this document change.
        sql += " WHERE  EXISTS ( ";
        sql += " SELECT * FROM tbllaboresagricolasmaquinaria WHERE tbllaboresagricolasmaquinaria.Id = tbllaborespersonal.IdLabor ";
        sql += "  AND tbllaboresagricolasmaquinaria.NumeroDeDocumento = ?";
        sql += "  ) ";

        database.execSQL(sql, new Object[]{transferido, numeroDeDocumento.trim()});

        sql = "";
        sql = " UPDATE  tbllaborestiempoperdido  SET Transferido = ?";
        sql += " WHERE  EXISTS ( ";
        sql += " SELECT * FROM tbllaboresagricolasmaquinaria WHERE tbllaboresagricolasmaquinaria.Id = tbllaborestiempoperdido.IdLabor ";
        sql += "  AND tbllaboresagricolasmaquinaria.NumeroDeDocumento = ?";
        sql += "  ) ";

        database.execSQL(sql, new Object[]{transferido, numeroDeDocumento.trim()});

        sql = "";
        sql = " UPDATE  tbllaboresagricolasmaquinaria  SET Transferido = ?";
        sql += " WHERE  NumeroDeDocumento = ? ";

        // The lines are updated last. Updating does not remove the rows the EXISTS tests rely on,
        // so here the order does not change the result.
        database.execSQL(sql, new Object[]{transferido, numeroDeDocumento});

        database.close();

    }

    /**
     * Flags every hand-labor row of the document at once. Once flagged with anything other than 0,
     * the document no longer appears in getManoDeObraJsonByDocumento.
     */
    public void setManoDeObraTransferido(String transferido, String numeroDeDocumento) {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "Transferido",  transferido );

        database = this.getWritableDatabase();
        database.update("tbllaboresmanodeobra", contentValues, "NumeroDeDocumento = ?" , new String[]{numeroDeDocumento});
        database.close();
    }

}
