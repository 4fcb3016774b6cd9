/*
 * Defines and migrates the local push.db database behind the content provider. A lazily created
 * single helper is shared through getInstance. onCreate builds all eleven tables for a fresh
 * install at version 6, and onUpgrade adds the tables that older versions lacked.
 */
package com.selravan.kids.component;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlitOpenHelper extends SQLiteOpenHelper {
    private static MySqlitOpenHelper helper;

    /**
     * Creates the helper on the first call and keeps it for the life of the process. The context
     * from that first call is the one retained; later contexts are ignored.
     */
    public static MySqlitOpenHelper getInstance(Context context) {
        if (helper == null)
            helper = new MySqlitOpenHelper(context);
        return helper;
    }

    private MySqlitOpenHelper(Context context) {
        // Version 6 drives the framework: a new database runs onCreate, and an existing one at a
        // lower version runs onUpgrade with its stored version.
        super(context, "push.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an autoincrement _id, the row key that cursor adapters expect.
        db.execSQL("CREATE TABLE authpass( _id integer primary key autoincrement,userid text,terminalid text,isread integer, ispass integer,imei text ,time text,date text)");
        db.execSQL("CREATE TABLE authphone( _id integer primary key autoincrement,userid text,terminalid text,isread integer, isauth integer,imei text ,time text,logid text,phone text,date text)");
        db.execSQL("CREATE TABLE ownerchange( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
        db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
        db.execSQL("CREATE TABLE ischager( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,ischager integer ,time text,date text)");
        db.execSQL("CREATE TABLE islowbat( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,islowbat integer ,time text,date text)");
        db.execSQL("CREATE TABLE pushfencing( _id integer primary key autoincrement,userid text,terminalid text,isread integer,origilng integer,origilat integer,  userterminalname text,notice integer ,time text,pushdesc text,fencingid text,fencingname text,date text)");
        db.execSQL("CREATE TABLE sosmsg( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,origilng integer ,origilat integer,pushdesc text ,time text,date text)");
        db.execSQL("CREATE TABLE chat( _id integer primary key autoincrement,fromid text,toid text,time text,content text,status integer,isread integer,duration integer,type integer)");
        db.execSQL("CREATE TABLE detachnotice( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,isdetached integer ,time text,date text,origilng integer,origilat integer)");
        db.execSQL("CREATE TABLE billsms( _id integer primary key autoincrement,userid text,terminalid text,smsjson text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The nested checks add each missing step cumulatively. From version 1 or 2 it creates
        // kickuser, chat, detachnotice and billsms; from 3, chat onward; from 4, detachnotice and
        // billsms; from 5, only billsms. billsms is created on every upgrade.
        if (oldVersion < 5) {
            if (oldVersion < 4) {
                if (oldVersion < 3)
                    db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
                db.execSQL("CREATE TABLE chat( _id integer primary key autoincrement,fromid text,toid text,time text,content text,status integer,isread integer,duration integer,type integer)");
            }
            db.execSQL("CREATE TABLE detachnotice( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,isdetached integer ,time text,date text,origilng integer,origilat integer)");
        }
        db.execSQL("CREATE TABLE billsms( _id integer primary key autoincrement,userid text,terminalid text,smsjson text)");
    }

}
