package com.ellelia.vaultypro.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.DataSet;

import java.io.File;

public class MigrationUtils {

    /**
     * Told when a migration has succeeded.
     */
    public static interface OnMigrateListener {
        void onComplete();
    }

    /**
     * Returns true only when the stored flag is false and the old folder exists. The stored flag
     * is true once migration finished or there was nothing to migrate. If an exception is thrown,
     * it returns true.
     */
    public static boolean isNeedMigration(Context context){
        boolean ret = true;
        try{
            boolean isMigrated = PreferencesUtil.getMigrationVaultyproResult(context);
            if(isMigrated){
                //don't need migration
                ret = false;
            }else{
                File vaultyproFileFolder = new File(CommonConstants.OLD_VAULTYPRO_PATH);
                boolean isExisted = vaultyproFileFolder.exists();
                if(!isExisted){
                    //dont need migration
                    ret = false;
                }else{
                    ret = true;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns false when migration was already done. Returns true and sets the flag when the old
     * folder is absent. Otherwise it makes up to three move attempts. Each retry moves only what
     * is still in the source, because moved files are gone from there. Media are rescanned even
     * after a failed move. The flag comes only on success; the caller tells the user. An exception
     * here returns false.
     */
    public static boolean MigrateVaulty(Context context){
        boolean result = true;

        try {
            boolean isMigrated = PreferencesUtil.getMigrationVaultyproResult(context);

            if(!isMigrated){
                //not migrate, so find out whether there is vaultypro files
                File vaultyproFileFolder = new File(CommonConstants.OLD_VAULTYPRO_PATH);

                if(!vaultyproFileFolder.exists()){
                    result = true;
                    //put result to preference
                    PreferencesUtil.setMigrationVaultyproResult(context, true);
                }else{
                    LogManager.definedLog("Start migrate vaultypro to photosafe...");
                    //move files to the migration folder, trying up to three times
                    result = MoveFolderAndFileInside(CommonConstants.OLD_VAULTYPRO_PATH, CommonConstants.VAULTYPRO_MIGRATION_TO_PATH);

                    if(!result)
                        result = MoveFolderAndFileInside(CommonConstants.OLD_VAULTYPRO_PATH, CommonConstants.VAULTYPRO_MIGRATION_TO_PATH);

                    if(!result)
                        result = MoveFolderAndFileInside(CommonConstants.OLD_VAULTYPRO_PATH, CommonConstants.VAULTYPRO_MIGRATION_TO_PATH);

                    //rescan medias
                    ScanPrivateMediaExisted(context);

                    //delete folder
                    if(result){
                        PreferencesUtil.setMigrationVaultyproResult(context, true);
                        // File.deleteOnExit removes a directory only if it is empty when the VM
                        // exits.
                        vaultyproFileFolder.deleteOnExit();
                        LogManager.definedLog("Success to migrate vaultypro to photosafe!");
                    }
                }
            }else{
                result = false;
            }

        }catch(Exception e){
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * The order matters. The backup database is opened and its schema created before the main
     * database, version 5, is opened. The private list is marked dirty before searchPrivateFiles,
     * so it is rebuilt. The backup is updated last from the main database. Errors are logged, and
     * all handles are closed in finally.
     */
    public static void ScanPrivateMediaExisted(Context context){
        SQLiteDatabase privateDataBase = null;
        SQLiteDatabase databaseInstance = null;
        DataBaseHelper dbHelper = null;
        try{
            String dbPath = CommonConstants.VAULTYPRO_PATH + "/vaultypro_BackupDataBase.db";
            String folderPath = CommonConstants.VAULTYPRO_PATH;

            //init backup database
            File dbFile = FileUtils.openOrCreateFile(folderPath, dbPath);
            privateDataBase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            FileDataBaseHelper.Create(privateDataBase);


            //init private and public database
            dbHelper = new DataBaseHelper(context, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
            databaseInstance = dbHelper.getWritableDatabase();


            //migrate private medias
            DataSet.migrateMedias(databaseInstance, privateDataBase, CommonConstants.OLD_VAULTYPRO_PATH, CommonConstants.VAULTYPRO_MIGRATION_TO_PATH);

            //migrate public medias
            DataSet.scanUnlistedMedias(databaseInstance);

            //scan private medias of sdcard
            DataSet.setPrivateFoldListDirty(true);
            DataSet.searchPrivateFiles(databaseInstance);

            //update private backup database
            CommonUtils.updatePrivateMediaToDBs(privateDataBase, databaseInstance);
        }catch(Exception e){
            LogManager.definedLog(LogManager.getTrace(e));
        }finally{
            if(databaseInstance!=null)
                databaseInstance.close();

            if(dbHelper!=null)
                dbHelper.close();

            if(privateDataBase!=null)
                privateDataBase.close();
        }
    }

    /**
     * Moves a tree by renaming, overwriting files of the same name at the destination.
     * File.renameTo does not move across file systems. A failed subfolder stops the move at once.
     * A failed file lets the remaining files move, but the result is false and the source folder
     * is kept. A null listing returns true without deleting the source.
     */
    public static boolean MoveFolderAndFileInside(String from, String to) throws Exception{
        boolean Result = true;
        try {
            File source = new File(from);
            File destination = new File(to);

            if (source.isDirectory()) {
                if (!destination.exists()) {
                    destination.mkdirs();
                }

                File[] lFileLst = source.listFiles();

                if (lFileLst == null)
                    return true;

                for (int i = 0; i < lFileLst.length; i++) {
                    if (lFileLst[i].isDirectory()) {
                        Result = MoveFolderAndFileInside(lFileLst[i].getPath(), to + File.separator + lFileLst[i].getName());

                        //if migration sub folder failed, then return directly
                        if(Result == false)
                            return Result;
                    } else {
                        File lDstFil = new File(destination.getPath() + File.separator + lFileLst[i].getName());
                        if (lDstFil.exists())
                            lDstFil.delete();

                        //if migration file failed, remember it but keep moving the remaining files
                        if(lFileLst[i].renameTo(lDstFil) == false){
                            Result = false;
                        }
                    }
                }

                //if any file in this folder failed to move, then return directly
                if(Result == false){
                    return Result;
                }

                // The source folder is deleted only after all of its contents moved. The result of
                // the delete becomes the return value.
                if (source.exists())
                    return source.delete();
            } else {
                // A source that is not a directory is renamed directly onto the target path. A
                // missing source yields false.
                File lDstFil = new File(to);
                if (lDstFil.exists())
                    lDstFil.delete();

                Result = source.renameTo(lDstFil);
                if(Result == false)
                    return Result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Result = false;
        }

        return Result;
    }
}
