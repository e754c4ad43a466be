/*
 * Manages an Arduino-style project's files on the device. On first run it extracts a core
 * toolchain from an expansion archive. It writes the editor's dropped components and logic cards,
 * held in static lists on MasterActivity, as JSON files, either into cache folders or into a
 * project folder that is zipped into a package and then removed. It unpacks packages from the data
 * folder into a browser list, and parseRawFile loads one entry back into the editor. It compiles
 * by saving first and then running a generated shell script that calls make. The instance shares
 * isSaved, filePath and the current file name kept in pathsRack across these calls: saveFile and
 * parseRawFile set filePath, and compileCode builds its output path from it.
 */
package com.fennorix.orange.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.fennorix.orange.CodeBetterActivity;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;
import com.fennorix.orange.racks.PathsRack;
import com.fennorix.orange.racks.VariablesRack;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Not thread-confined. saveFile runs on a Save background thread and writes the same fields that
 * UI-thread methods read.
 */
public class FileManager
{
    /**
     * True only after saveFile completes. Every cache write, load and cancelled save sets it back
     * to false, so it tracks whether the open project matches its package. MasterActivity carries
     * it across a recreation.
     */
    private boolean isSaved = true;
    /**
     * All paths except filePath are resolved once in the constructor. filePath points at the
     * project folder dataPath/name and is reassigned by saveFile and parseRawFile.
     */
    private File dataPath, corePath, basePath, cachePath, _1_cachePath, _2_cachePath, sdObb, _code_cache_file, filePath, _compile_sh_file, _hex_file;
    /**
     * Each element is a one-entry map from a project folder name to a map that may hold the key
     * "_1" (a list of ComponentManager) and the key "_2" (a list of DragListManager).
     * runSavedFilesCop fills it only while it is empty.
     */
    private ArrayList<HashMap<String, HashMap<String, ArrayList<?>>>> browserList = new ArrayList<HashMap<String,HashMap<String,ArrayList<?>>>>();
    /**
     * Holds the current project file name. It is null until a save or a load sets it, and
     * saveFilePathCheck branches on that.
     */
    private PathsRack pathsRack;
    // The last save started without asking for a name; compileCode waits for it.
    private AsyncTask<SaveFileParams, Void, SaveFileParams> lastSave;

    /**
     * Builds File objects from PathsRack strings only; nothing is created on disk here.
     */
    public FileManager(Activity act)
    {
        pathsRack = new PathsRack(act);

        basePath = new File(pathsRack.get_APP_BASE_PATH());
        corePath = new File(pathsRack.get_APP_CORE_PATH());
        dataPath = new File(pathsRack.get_APP_DATA_PATH());
        cachePath = new File(pathsRack.get_APP_CACHE_PATH());
        _1_cachePath = new File(pathsRack.get_APP_CACHE_1_PATH());
        _2_cachePath = new File(pathsRack.get_APP_CACHE_2_PATH());
        sdObb = new File(pathsRack.get_APP_OBB_FILE());
        _code_cache_file = new File(pathsRack.get_APP_CODE_CACHE_FILE());
        _compile_sh_file = new File(pathsRack.get_APP_COMPILE_SHELL());
        _hex_file = new File(pathsRack.get_APP_HEX_FILE());
    }

    /**
     * The core folder is the marker for a finished setup, because Setup is the code that extracts
     * it. While it is absent this keeps returning true.
     */
    public boolean isFirstRun()
    {
        return !corePath.exists();
    }

    /**
     * Returns before extraction ends, because Setup runs as an AsyncTask and reports through
     * MasterActivity.taskComplete when it is done.
     */
    public void firstRun()
    {
        // if data path doesnt exists, create it
        if(!dataPath.exists())
            dataPath.mkdirs();

        // if core not extracted, do it
        if(!corePath.exists())
            new Setup().execute();
    }

    // save to cache directory.
    // cache directory will store // current + logic files
    public boolean saveCache(boolean log)
    {
        Gson gson;
        // Returns false only when something throws. Even then, files written before the failure
        // stay in place, and isSaved is cleared on both paths.
        boolean result = true;
        try
        {
            gson = new Gson();

            // The folder is emptied and made again so that components removed since the last write
            // leave no stale file. Each file is named title_uniqueId plus the default extension,
            // so two components with the same title stay apart.
            if (_1_cachePath.exists())
                deleteDirectory(_1_cachePath);
            _1_cachePath.mkdirs();

            File newFile;
            for(ComponentManager sel : MasterActivity.droppedComponentsList)
            {
                String tmpPath = _1_cachePath + File.separator + sel.getTitle() + "_" + sel.getUniqueId() + pathsRack.get_APP_DEFAULT_EXTENSION();
                newFile = new File(tmpPath);
                String json = gson.toJson(sel);
                try(FileOutputStream output = new FileOutputStream(newFile))
                {
                    output.write(json.getBytes());
                }
            }

            // Logic cards are rewritten, and buildLogic is run, only when log is true. With log
            // false the _2 cache folder is left exactly as it was.
            if(log)
            {
                if (_2_cachePath.exists())
                    deleteDirectory(_2_cachePath);
                _2_cachePath.mkdirs();

                // Each card stores its list index before it is serialized, so the order can be
                // rebuilt later. For example, the third card gets position 2. This matters because
                // File.listFiles gives no ordering guarantee.
                int savePositionCounter = 0;
                for (DragListManager sel : MasterActivity.globalComponents)
                {
                    sel.setPositionWhileSave(savePositionCounter);
                    savePositionCounter++;

                    String tmpPath = _2_cachePath + File.separator + sel.getTitle() + "_" + sel.getUniqueId() +  pathsRack.get_APP_DEFAULT_EXTENSION();
                    newFile = new File(tmpPath);
                    String json = gson.toJson(sel);
                    try(FileOutputStream output = new FileOutputStream(newFile))
                    {
                        output.write(json.getBytes());
                    }
                }

                // build the logic code
                MasterActivity.codeManager.buildLogic(MasterActivity.globalComponents);
            }

            // buildCode runs on every call, after any buildLogic, and the stitched result replaces
            // the code cache file.
            MasterActivity.codeManager.buildCode(MasterActivity.droppedComponentsList);
            try(OutputStream fOut = new FileOutputStream(_code_cache_file))
            {
                String codeString = MasterActivity.codeManager.codeStitcher();
                fOut.write(codeString.getBytes());
            }
            // A cache write means the working copy may differ from the saved package, so the
            // project counts as unsaved.
            isSaved = false;
        }
        catch(Exception exp)
        {
            result = false;
            isSaved = false;
            exp.printStackTrace();
        }

        return result;
    }

    /**
     * Builds dataPath/filename with cfg.lmcfg, the _1 and _2 folders and filename.ino, zips it to
     * filename plus the package extension, then deletes the folder. It is called from
     * Save.doInBackground, off the UI thread.
     */
    private void saveFile(String filename, boolean isExit, Activity act,  boolean adClose)
    {
        Gson gson;
        try
        {
            // get gson ready
            gson = new Gson();
            // This value of filePath is kept after the save, and compileCode later builds its .hex
            // path from it.
            filePath = new File(dataPath + File.separator + filename);

            // delete previous files
            if(pathsRack.get_FILE_NAME() == null && filePath.exists())
                deleteDirectory(filePath);

            // Once a name is stored here, later calls to saveFilePathCheck without force save
            // directly instead of asking. The folder deletion above runs only when no name was set
            // yet.
            pathsRack.set_FILE_NAME(filename);
            MasterActivity.title = filename;
            filePath.mkdirs();


            // save board version
            File configFile  = new File(filePath.getPath() + File.separator + "cfg.lmcfg");
            // The board number is written as decimal text, for example "3". parseRawFile reads it
            // back with Integer.parseInt.
            configFile.createNewFile();
            FileOutputStream output = new FileOutputStream(configFile);
            output.write(Integer.toString(MasterActivity.selectedBoard).getBytes());
            output.close();

            // for components
            if(MasterActivity.droppedComponentsList.size() > 0)
            {
                // The folder is written only when components exist. An empty list produces no _1
                // folder, so the browser entry for this package will have no "_1" key.
                String tmpPath = filePath + File.separator + "_1";
                File newPath = new File(tmpPath);

                // components go into the _1 folder
                if(newPath.exists())
                    deleteDirectory(newPath);
                newPath.mkdirs();

                for(ComponentManager sel : MasterActivity.droppedComponentsList)
                {
                    String json = gson.toJson(sel);
                    String tmpFile = newPath + File.separator + sel.getTitle() + "_" + sel.getUniqueId() + pathsRack.get_APP_DEFAULT_EXTENSION();
                    File newFile = new File(tmpFile);
                    output = new FileOutputStream(newFile);
                    output.write(json.getBytes());
                    output.close();
                }

                // buildCode runs here only for a non-empty list. With no components, codeStitcher
                // works from whatever codeManager holds already.
                MasterActivity.codeManager.buildCode(MasterActivity.droppedComponentsList);
            }

            // for code logic components
            if(MasterActivity.globalComponents.size() > 0)
            {
                // logic components go into the _2 folder
                String tmpPath = filePath + File.separator + "_2";
                // Same scheme as _1, but only when logic cards exist. With none, the package has
                // no _2 folder.
                File newPath = new File(tmpPath);

                if(newPath.exists())
                    deleteDirectory(newPath);

                newPath.mkdirs();

                // Positions restart at 0 on each save, matching the current list order.
                int savePositionCounter = 0;
                for(DragListManager sel : MasterActivity.globalComponents)
                {
                    // saving the drag list positions while saving
                    // so that the order can be restored when loading
                    sel.setPositionWhileSave(savePositionCounter);
                    savePositionCounter++;

                    String json = gson.toJson(sel);
                    String tmpFile = newPath + File.separator + sel.getTitle() + "_" + sel.getUniqueId() +  pathsRack.get_APP_DEFAULT_EXTENSION();
                    File newFile = new File(tmpFile);
                    output = new FileOutputStream(newFile);
                    output.write(json.getBytes());
                    output.close();
                }

                // build the logic code
                MasterActivity.codeManager.buildLogic(MasterActivity.globalComponents);
            }

            // now save the .ino file
            String tmpFile = filePath + File.separator + filename + ".ino";
            // The sketch file takes the project name, so a project called blink gets blink.ino
            // inside its folder.
            File newFile = new File(tmpFile);
            OutputStream fOut = new FileOutputStream(newFile);
            String codeString = MasterActivity.codeManager.codeStitcher();
            fOut.write(codeString.getBytes());
            fOut.close();

            // zip it into the package file
            ZipManager.zipFileAtPath(filePath.getPath(), dataPath + File.separator + filename + pathsRack.get_APP_PACKAGE_EXTENSION());

            // Only the zipped package remains after this line. compileCode recreates filePath with
            // mkdir -p before copying the hex file into it.
            deleteDirectory(filePath);
            // Set to true only when every step above finished without an exception. Any throw
            // leaves isSaved false.
            isSaved = true;
        }
        catch(Exception exp)
        {
            isSaved = false;
            exp.printStackTrace();
        }
    }

    /**
     * Carries save arguments from the UI thread into Save and back to onPostExecute. dialog is the
     * non-cancelable busy dialog that onPostExecute closes.
     */
    private class SaveFileParams
    {
        String filename;
        Activity act;
        boolean exit;
        /**
         * Holds the adClose flag. When it is true, the save ends by restarting CodeBetterActivity.
         */
        boolean noAdsClose;
        AlertDialog dialog;

        SaveFileParams(String filename, boolean exit, Activity act, boolean adClose, AlertDialog alrt)
        {
            this.filename = filename;
            this.act = act;
            this.exit = exit;
            this.noAdsClose = adClose;
            this.dialog = alrt;
        }
    }

    /**
     * Saving and clearing the cache run in doInBackground. Dialog, message and activity changes
     * wait for onPostExecute on the UI thread.
     */
    private class Save extends AsyncTask<SaveFileParams, Void, SaveFileParams>
    {
        @Override
        protected SaveFileParams doInBackground(SaveFileParams... params)
        {
            saveFile(params[0].filename, params[0].exit, params[0].act, params[0].noAdsClose);
            // The _1 and _2 caches and the compile script are removed after every save, whether
            // the save succeeded or failed.
            clearCache();
            return params[0];
        }

        @Override
        protected void onProgressUpdate (Void... params)
        {
            // no need to handle this
        }

        @Override
        protected void onPostExecute(SaveFileParams params)
        {
            // The busy dialog is dismissed first, so the result message and any activity change
            // are not hidden behind it.
            params.dialog.dismiss();
            // Shown here, on the UI thread: Crouton cannot start from the background thread.
            Crouton.makeText(params.act, isSaved ? R.string.save_success : R.string.save_failed, isSaved ? Style.CONFIRM : Style.ALERT).show();
            // exit finishes the calling activity after the message is shown.
            if(params.exit)
                params.act.finish();

            // When adClose is set, CodeBetterActivity is started with forceQuit=true and the
            // current activity is finished. clearCache runs a second time on this path.
            if(params.noAdsClose)
            {
                clearCache();

                Intent intent = new Intent(params.act, CodeBetterActivity.class);
                intent.putExtra("forceQuit", true);
                params.act.startActivity(intent);
                params.act.finish();
            }
        }
    }

    /**
     * Saves directly under the stored name unless force is set or no name exists. In those cases
     * it asks for a name. Only the direct path records its task in lastSave.
     */
    public void saveFilePathCheck(final boolean exit, final boolean force, final Activity act, final boolean adClose)
    {
        // file already has a name: save it directly
        if(pathsRack.get_FILE_NAME() != null && !force)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setView(R.layout.working_on_it_dialog);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            // The busy dialog cannot be dismissed, so it stays up until Save.onPostExecute closes
            // it.
            dialog.show();

            final SaveFileParams params = new SaveFileParams(pathsRack.get_FILE_NAME(), exit, act, adClose, dialog);
            // Kept so that compileCode can block on lastSave.get() until this save has finished.
            lastSave = new Save().execute(params);
        }
        // time to ask the user for a new filename!
        else
        {
            LayoutInflater inflater = act.getLayoutInflater();
            final View saveView = inflater.inflate(R.layout.save_view, null);

            // The watcher only marks the field with an error. It never disables OK, and the OK
            // handler rejects only an empty name.
            final EditText fileName = saveView.findViewById(R.id.new_filename);
            fileName.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Check the fileName field constraints in real-time
                    final String filename = s.toString();

                    // Ensures the filename is not empty
                    if (filename.length() == 0)
                        fileName.setError(act.getResources().getString(R.string.save_filename_empty));
                    else if (new File(dataPath + File.separator + filename).exists())
                        fileName.setError(act.getResources().getString(R.string.save_filename_exists));
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

            // save code process
            (new android.app.AlertDialog.Builder(act))
                .setTitle(R.string.new_filename_title)
                .setView(saveView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // We shall get the file name //
                        final String filename = fileName.getText().toString();

                        // An empty name reopens this dialog through a recursive call with adClose
                        // false, so the retry does not trigger the restart. The Crouton is
                        // attached to saveView's id.
                        if(fileName.length() == 0)
                        {
                            saveFilePathCheck(exit, force, act, false);
                            Crouton.makeText(act, R.string.save_filename_empty, Style.ALERT, saveView.getId()).show();
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(act);
                            builder.setView(R.layout.working_on_it_dialog);
                            AlertDialog busyDialog = builder.create();
                            busyDialog.setCancelable(false);
                            busyDialog.show();

                            final SaveFileParams params = new SaveFileParams(filename, exit, act, adClose, busyDialog);
                            // This task is not stored in lastSave.
                            new Save().execute(params);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancelling marks the project unsaved. When adClose is set, the app still
                        // clears the cache and restarts CodeBetterActivity with forceQuit.
                        isSaved = false;
                        if(adClose)
                        {
                            clearCache();

                            Intent intent = new Intent(act, CodeBetterActivity.class);
                            intent.putExtra("forceQuit", true);
                            act.startActivity(intent);
                            act.finish();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
        }
    }

    /**
     * With logs false it reads components from the _1 cache; with logs true it reads cards from
     * the _2 cache. Items are appended to the MasterActivity lists, which are not cleared first,
     * so calling it twice duplicates entries.
     */
    public void readFromCache(boolean logs)
    {
        StringBuilder json;
        Gson gson;
        try
        {
            gson = new Gson();

            // load components
            if(!logs && _1_cachePath.exists())
            {
                String jsonContainer;
                for(File thisFile : _1_cachePath.listFiles())
                {
                    json = new StringBuilder();
                    // Each file holds one JSON object. Its lines are joined with newlines and
                    // decoded by Gson.
                    BufferedReader br = new BufferedReader(new FileReader(thisFile));
                    String line;

                    while ((line = br.readLine()) != null)
                        json.append(line).append("\n");
                    br.close();
                    jsonContainer = json.toString();

                    ComponentManager buffer = gson.fromJson(jsonContainer, ComponentManager.class);
                    MasterActivity.droppedComponentsList.add(buffer);
                }
            }

            // load logic
            if(logs && _2_cachePath.exists())
            {
                String jsonContainer;
                for(File thisFile : _2_cachePath.listFiles())
                {
                    json = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(thisFile));
                    String line;

                    while ((line = br.readLine()) != null)
                        json.append(line).append("\n");
                    br.close();
                    jsonContainer = json.toString();

                    DragListManager buffer = gson.fromJson(jsonContainer, DragListManager.class);
                    // For the counter update below: if the counter is 3 and a card with id 5 is
                    // loaded, the counter becomes 6. A card with id 1 leaves it at 3.
                    MasterActivity.globalComponents.add(buffer);
                    // New cards take ids past the loaded ones.
                    DragListManager.mUniqueIdCounter = Math.max(DragListManager.mUniqueIdCounter, buffer.getUniqueId() + 1);
                }
            }
            // Set even when the cache folder is missing and nothing was loaded.
            isSaved = false;
        }
        catch(Exception exp)
        {
            // On failure, items added before the exception stay in the lists and isSaved is
            // unchanged.
            exp.printStackTrace();
        }
    }

    public boolean clearCache()
    {
        // The && would stop at a false result, but deleteDirectory returns true in every case, so
        // all three targets are always attempted and the method returns true.
        return deleteDirectory(_1_cachePath) && deleteDirectory(_2_cachePath) && deleteDirectory(_compile_sh_file);
    }

    public boolean getSavedState()
    {
        return isSaved;
    }

    public void setSavedState(boolean saved)
    {
        isSaved = saved;
    }

    public String getFileName()
    {
        return pathsRack.get_FILE_NAME();
    }

    public void setFileName(String fileName)
    {
        pathsRack.set_FILE_NAME(fileName);
    }

    /**
     * Saves first, waits for a direct save to end, and then, if isSaved holds, runs make through a
     * script and shows the progress in the terminal. It uploads only after a detected success when
     * upload is true.
     */
    public void compileCode(boolean upload, Activity act)
    {
        // The ad object is always created and passed on, but an ad unit is set and loaded only for
        // unlicensed users.
        final InterstitialAd mInterstitialAd = new InterstitialAd(act);
        if(!MasterActivity.isLicensed)
        {
            mInterstitialAd.setAdUnitId(act.getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        boolean isCompiled = false;

        // first save to local; a named project saves at once, and the compile waits for that
        // save to finish, so isSaved below is its result
        saveFilePathCheck(false, false, act, false);
        // get() blocks the calling thread until the Save task finishes. If the name dialog was
        // shown, lastSave holds no new task, so this waits on an earlier task or is skipped when
        // there is none.
        try
        {
            if(lastSave != null)
                lastSave.get();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }

        // then compile the locally saved files
        if(isSaved)
        {
            MasterActivity.termManager.showTerminal(act);
            MasterActivity.termManager.updateTerminal(act.getResources().getString(R.string.compiling), false, mInterstitialAd);
            // The output path is filePath/name.hex. filePath comes from the last saveFile or
            // parseRawFile.
            String compileOutputPath = filePath + File.separator + pathsRack.get_FILE_NAME() + ".hex";
            File compileOutputFile = new File(compileOutputPath);

            // The script changes into the cache folder, exports BOARD, runs make from ../avr/bin
            // relative to that folder, and copies the built hex file into the project folder.
            String cmdLine = "";
            cmdLine += "#!/system/bin/sh \n";
            cmdLine += "cd " + cachePath +"\n";
            cmdLine += "export BOARD=" + MasterActivity.makeBoard + "\n";
            cmdLine += "../avr/bin/make\n";
            // the output path holds the user's filename, so quote it for the shell; the save
            // removes the project folder after zipping it, so it is made again for the copy
            cmdLine += "mkdir -p '" + filePath.getPath().replace("'", "'\\''") + "'\n";
            cmdLine += "cp " + _hex_file + " '" + compileOutputFile.getPath().replace("'", "'\\''") + "'\n";
            // The permission change applies to the hex file in the cache, which is the file
            // serialManager later uploads.
            cmdLine += "chmod 777 " + _hex_file + "\n";

            // Only standard output comes back from here. genAndExecute has already sent standard
            // error to the terminal.
            String compileRes = genAndExecute(cmdLine, _compile_sh_file, act);

            // check the make output for a successful build
            if (compileRes.contains("rm tmp.elf") || compileRes.contains("Nothing to be done for"))
            {
                isCompiled = true;

                MasterActivity.logUpload(MasterActivity.COMPILE_SUCCESS, null);
                MasterActivity.termManager.updateTerminal(act.getResources().getString(R.string.compile_success), true, mInterstitialAd);
            }
            else
                MasterActivity.termManager.updateTerminal(act.getResources().getString(R.string.compile_failed), true, mInterstitialAd);

        }
        else
        {
            isCompiled = false;
            Crouton.makeText(act, R.string.compile_but_save, Style.ALERT).show();
        }

        // Uploads the hex file from the cache path, not the copy made in the project folder.
        if(isCompiled && upload)
            MasterActivity.serialManager.upload(_hex_file.getAbsolutePath(), mInterstitialAd);
    }


    /**
     * Writes commands to executableFile, marks it executable, runs it, and returns its standard
     * output. Standard error is shown in the terminal and, when it is long enough, logged. If
     * anything throws, it returns the fixed text "Execution failed!".
     */
    private String genAndExecute(String commands, File executableFile , Activity act)
    {
        try
        {
            FileOutputStream out =  new FileOutputStream(executableFile);
            out.write(commands.getBytes());
            out.close();
            executableFile.setExecutable(true);

            Process process = Runtime.getRuntime().exec(executableFile.getPath());

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            StringBuilder bufferLines = new StringBuilder();
            final StringBuilder errorLines = new StringBuilder();
            String line;

            // Standard error is read on its own thread while standard output is read here, so
            // neither pipe fills up and stops the script.
            Thread errorThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String line;
                        while ((line = errorReader.readLine()) != null)
                            errorLines.append(line).append("\n");
                        errorReader.close();
                    }
                    catch (IOException exp)
                    {
                        exp.printStackTrace();
                    }
                }
            });
            errorThread.start();

            while ((line = reader.readLine()) != null)
                bufferLines.append(line).append("\n");

            // The join comes before errorLines is read, so the text is complete. waitFor runs only
            // after both pipes are drained.
            errorThread.join();
            reader.close();
            process.waitFor();
            process.destroy();

            String errorLine = errorLines.toString();

            // Missing make or a missing script is replaced with the internal-error string only
            // when the core folder is absent. When the core exists, the raw error text is shown.
            if(errorLine.contains("make: not found") || errorLine.contains(".sh: No such file or directory"))
            {
                if(!corePath.exists())
                    errorLine = act.getString(R.string.internal_error);
            }

            MasterActivity.termManager.updateTerminal(errorLine, false, null);

            // Any standard error longer than five characters is logged as a compile failure, even
            // if the build succeeded.
            if(errorLines.toString().length() > 5)
                MasterActivity.logUpload(MasterActivity.COMPILE_FAILED, errorLine);

            return bufferLines.toString();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        return "Execution failed!";
    }

    /**
     * setupPackage runs in the background. onPostExecute calls MasterActivity.taskComplete even
     * when extraction failed or was skipped.
     */
    private class Setup extends AsyncTask<Void, Integer, Void>
    {
        @Override
        protected Void doInBackground(Void... params )
        {
            setupPackage();
            return null;
        }


        protected void onProgressUpdate(Integer... progress) { }

        @Override
        protected void onPostExecute(Void result)
        {
            MasterActivity.taskComplete();
        }

        private void setupPackage()
        {
            // Without the expansion file nothing happens, so corePath stays absent and isFirstRun
            // stays true.
            if(sdObb.exists())
            {
                try
                {
                    ZipResourceFile expansionFile =  new ZipResourceFile(sdObb.getPath());
                    // The path recorded in the first entry names the archive itself, and the whole
                    // archive is unpacked into basePath. An archive with no entries throws here,
                    // and the catch below handles it.
                    ZipManager.unzip(expansionFile.getAllEntries()[0].mZipFileName, basePath);

                    if(corePath.exists())
                        traverse(corePath);
                }
                catch(Exception exp)
                {
                    exp.printStackTrace();
                }
            }
        }
    }


    /**
     * Recursively sets the owner's read, write and execute flags on dir and everything under it.
     */
    private void traverse (File dir)
    {
        if (dir.exists())
        {
            dir.setReadable(true);
            dir.setWritable(true);
            dir.setExecutable(true);

            File[] files = dir.listFiles();

            for (File file : files)
            {
                file.setReadable(true);
                file.setWritable(true);
                file.setExecutable(true);

                if (file.isDirectory())
                {
                    traverse(file);
                }
            }
        }
    }

    // this creates a set of all raw file available in the saves path
    public void runSavedFilesCop(String userFile)
    {
        // Fills browserList only while it is empty, so a repeat call does nothing as long as the
        // list still holds entries. userFile null scans every file in dataPath; otherwise only
        // that one package is unpacked.
        Gson gson = new Gson();

        if(browserList.isEmpty())
        {
            try
            {
                // unzip all files in saves path
                if(userFile == null)
                {
                    // Every plain file in dataPath is treated as a package. One that cannot be
                    // opened as a zip throws to the outer catch, which ends the scan and the list
                    // building.
                    for(File f : dataPath.listFiles())
                    {
                        if(f.isFile())
                        {
                            ZipResourceFile expansionFile =  new ZipResourceFile(f.getPath());
                            String zipName = expansionFile.getAllEntries()[0].mZipFileName;
                            // Packages with any entry that would land outside dataPath are skipped
                            // without notice.
                            if(entriesStayInside(zipName, dataPath))
                                ZipManager.unzip(zipName, dataPath);
                        }
                    }
                }
                else
                {
                    // if a user file is called
                    String path = userFile.substring(7);
                    ZipResourceFile expansionFile =  new ZipResourceFile(path);
                    String zipName = expansionFile.getAllEntries()[0].mZipFileName;
                    if(entriesStayInside(zipName, dataPath))
                        ZipManager.unzip(zipName, dataPath);
                }

                // this is stored as:
                // title <dir, sub_files>
                for(File dir : dataPath.listFiles())
                {
                    // ignore files
                    if(dir.isDirectory())
                    {
                        // One map is built for each folder in dataPath, keyed by the folder name.
                        // Plain files such as packages are ignored.
                        HashMap<String, HashMap<String, ArrayList<?>>> bufferMap = new HashMap<String, HashMap<String, ArrayList<?>>>();
                        HashMap<String, ArrayList<?>> subBuffer = new HashMap<String, ArrayList<?>>();

                        for(File subDir : dir.listFiles())
                        {
                            if(subDir.isDirectory())
                            {
                                // The match is case-insensitive. Other folders and files, such as
                                // cfg.lmcfg and the .ino, are not read here; parseRawFile reads
                                // the cfg file later.
                                if(subDir.getName().equalsIgnoreCase("_1"))
                                {
                                    StringBuilder json;
                                    String jsonContainer;
                                    String line;

                                    ArrayList<ComponentManager> componentManagers = new ArrayList<ComponentManager>();
                                    for(File thisFile : subDir.listFiles())
                                    {
                                        json = new StringBuilder();
                                        BufferedReader br = new BufferedReader(new FileReader(thisFile));

                                        while ((line = br.readLine()) != null)
                                            json.append(line).append("\n");
                                        br.close();
                                        jsonContainer = json.toString();

                                        ComponentManager buffer = gson.fromJson(jsonContainer, ComponentManager.class);
                                        componentManagers.add(buffer);
                                    }

                                    // The key exists only when the folder does, so a project saved
                                    // without components has no "_1" entry.
                                    subBuffer.put("_1", componentManagers);
                                }
                                else if(subDir.getName().equalsIgnoreCase("_2"))
                                {
                                StringBuilder json;
                                String jsonContainer;
                                String line;

                                ArrayList<DragListManager> dragListManagers = new ArrayList<DragListManager>();
                                for(File thisFile : subDir.listFiles())
                                {
                                    json = new StringBuilder();
                                    BufferedReader br = new BufferedReader(new FileReader(thisFile));

                                    while ((line = br.readLine()) != null)
                                        json.append(line).append("\n");
                                    br.close();
                                    jsonContainer = json.toString();

                                    DragListManager buffer = gson.fromJson(jsonContainer, DragListManager.class);
                                    dragListManagers.add(buffer);
                                }

                                // Same as for _1: the key exists only when a _2 folder is present.
                                // The cards keep the positions stored at save time.
                                subBuffer.put("_2", dragListManagers);
                                }
                            }
                        }

                        bufferMap.put(dir.getName(), subBuffer);
                        // Folders with neither subfolder are still added, with an empty inner map.
                        browserList.add(bufferMap);
                    }
                }
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }
    }

    // checks that every entry of the archive resolves to a location inside base
    private boolean entriesStayInside(String zipPath, File base) throws IOException
    {
        // Canonical paths resolve ".." segments. With base /d, an entry "p/a.txt" resolves to
        // /d/p/a.txt and passes, while "../x" resolves to /x and fails. Appending the separator
        // stops /d2 from passing as inside /d.
        String baseName = base.getCanonicalPath();
        ZipFile zip = new ZipFile(zipPath);
        try
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                String target = new File(base, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(baseName) && !target.startsWith(baseName + File.separator))
                    return false;
            }
        }
        finally
        {
            // Runs on the early return too, so the archive is closed on every path.
            zip.close();
        }
        return true;
    }

    public void deleteUnzippedDirs()
    {
        // Removes unpacked project folders only; packages and other plain files in dataPath stay.
        for(File f : dataPath.listFiles())
            if(f.isDirectory())
                deleteDirectory(f);
    }

    public ArrayList<HashMap<String, HashMap<String, ArrayList<?>>>> getBrowserList()
    {
        return browserList;
    }

    /**
     * Takes one browserList entry and loads it into the editor. The title is its first key. The
     * cfg file is read from the unpacked folder dataPath/title, so it must be called after
     * runSavedFilesCop and before deleteUnzippedDirs.
     */
    public boolean parseRawFile(HashMap<String, HashMap<String, ArrayList<?>>> filex)
    {
        String title = filex.keySet().toArray(new String[filex.keySet().size()])[0];

        // read the config file first
        filePath = new File(dataPath + File.separator + title);
        File configFile  = new File(filePath.getPath() + File.separator + "cfg.lmcfg");

        // Without a cfg file, the board state and the port and variable managers stay as they
        // were, and the ports below are marked on the existing PortManager.
        if(configFile.exists())
        {
            try
            {
                String aBuffer = "";
                FileInputStream fIn = new FileInputStream(configFile);
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                String aDataRow;

                while ((aDataRow = myReader.readLine()) != null)
                    aBuffer += aDataRow;
                myReader.close();

                // get the board number // setup things
                MasterActivity.selectedBoard = Integer.parseInt(aBuffer);
                MasterActivity.setBoards(MasterActivity.selectedBoard);
                MasterActivity.boardSelected = true;

                // The managers are replaced only after the board is set, and before the loaded
                // components mark their ports.
                MasterActivity.portManager = new PortManager();
                MasterActivity.varRack = new VariablesRack();
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }

        ArrayList<ComponentManager> tempComponentMgrList;
        ArrayList<DragListManager> tempDragList;

        try
        {
            // get returns null for a missing "_1" key, which gives a null list without an
            // exception. The catch handles the case where the inner map for title is null.
            tempComponentMgrList = (ArrayList<ComponentManager>) filex.get(title).get("_1");
        }
        catch(NullPointerException nEx)
        {
            nEx.printStackTrace();
            tempComponentMgrList = null;
        }

        try
        {
            tempDragList = (ArrayList<DragListManager>) filex.get(title).get("_2");
        }
        catch(NullPointerException nEx)
        {
            nEx.printStackTrace();
            tempDragList = null;
        }

        // clean temp directory
        clearCache();

        // pour everything
        if(tempComponentMgrList != null && !tempComponentMgrList.isEmpty())
        {
            // Each editor list is replaced only when the package supplies a non-empty one;
            // otherwise its current content stays. Components are then written with
            // saveCache(false), which leaves the _2 cache and the logic build alone.
            if(MasterActivity.droppedComponentsList.size() > 0)
                MasterActivity.droppedComponentsList.clear();

            for(ComponentManager sel : tempComponentMgrList)
            {
                MasterActivity.droppedComponentsList.add(sel);
                // New components take ids past the loaded ones.
                ComponentManager.mUniqueIdCounter = Math.max(ComponentManager.mUniqueIdCounter, sel.getUniqueId() + 1);

                // mark the assigned ports as used
                for(String prts : sel.getAssignedPorts())
                    MasterActivity.portManager.usePort(prts, true);

                // assign an icon
                sel.setFavicon(FaviconAndHelpTextManager.getFavicon(sel.getTitle()));
            }

            // save to cache
            this.saveCache(false);
        }

        if(tempDragList != null && !tempDragList.isEmpty())
        {
            if(MasterActivity.globalComponents.size() > 0)
                MasterActivity.globalComponents.clear();

            for(DragListManager sel : tempDragList)
            {
                // assign an icon
                sel.setFavicon(FaviconAndHelpTextManager.getFavicon(sel.getTitle()));
                // Cards are added in the order the files were listed. The positions stored at save
                // time are what can restore the original order.
                MasterActivity.globalComponents.add(sel);
                // New cards take ids past the loaded ones.
                DragListManager.mUniqueIdCounter = Math.max(DragListManager.mUniqueIdCounter, sel.getUniqueId() + 1);
            }
        }

        // update the filename
        pathsRack.set_FILE_NAME(title);
        MasterActivity.title = title;
        // A freshly loaded project counts as unsaved, because its state now lives in the editor
        // and the cache.
        isSaved = false;

        // Returns true on every path, including when nothing could be loaded.
        return true;
    }

    public void deleteFile(String fileName)
    {
        // Deletes both the package and any unpacked folder with that name. Missing targets are
        // skipped without error.
        String filePackageName = dataPath + File.separator + fileName +  pathsRack.get_APP_PACKAGE_EXTENSION();
        File delPackage = new File(filePackageName);
        File delFile = new File(dataPath + File.separator + fileName);

        deleteDirectory(delPackage);
        deleteDirectory(delFile);
    }

    /**
     * Deletes a directory tree depth-first, or a single file. It returns true in every case, even
     * when the target is missing or a delete fails.
     */
    private boolean deleteDirectory(File file)
    {
        if (file.exists())
        {
            if (file.isDirectory())
            {
                for (File f : file.listFiles())
                {
                    if (f.isDirectory())
                        deleteDirectory(f);
                    else
                        f.delete();
                }
            }
            file.delete();
        }
        return true;
    }
}
