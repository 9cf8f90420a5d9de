/*
 * Serializes one object of type T to an app-private file named by mFileName, and reads it back or
 * deletes it. Save and load each open their own stream through the two private open helpers. Every
 * IO or deserialization failure is logged rather than thrown. So save can silently do nothing and
 * load returns null, and callers must treat null as "nothing stored".
 */
package com.mivelix.mobileads;

import android.content.Context;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class ObjectSaveLoadHandler<T extends Serializable> {

    private final static Logger LOG = Logger.getInstance();
    private static final String TAG = "ObjectSaveLoadHandler";
    private String mFileName;
    private final Context mContext;

    /**
     * Initializes the handler with valid context and filename.
     * 
     * @param context
     *            valid context to perform IO operations.
     * @param fileName
     *            name of the private file.
     */
    public ObjectSaveLoadHandler(final Context context, final String fileName) {
        // Holding the application context means the handler never keeps a short-lived context such
        // as an Activity alive.
        mContext = context.getApplicationContext();
        mFileName = fileName;
    }

    private InputStream openFileReadStream() {
        InputStream inputFileStream;
        try {
            // A missing file makes openFileInput throw FileNotFoundException, which is turned into
            // a null stream, so load then returns null.
            inputFileStream = mContext.openFileInput(mFileName);
        } catch (FileNotFoundException e) {
            inputFileStream = null;
            LOG.i(TAG, "Could not obtain file to read last response!");
        }
        return inputFileStream;
    }

    private OutputStream openFileWriteStream() {
        OutputStream outputFileStream;
        try {
            // MODE_PRIVATE replaces any existing file of this name, so each save keeps only the
            // latest object.
            outputFileStream = mContext.openFileOutput(mFileName,
                    Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            outputFileStream = null;
            LOG.w(TAG, "Could save file:" + mFileName);
        }
        return outputFileStream;
    }
    
    /**
     * To save the object in private file
     * @param object
     */
    public void save(T object) {
        // A null object is ignored and leaves any previously saved file untouched.
        if (object != null) {
            final OutputStream outputFileStream = openFileWriteStream();
            if (outputFileStream != null) {
                ObjectOutputStream objOutputStream = null;
                try {
                    objOutputStream = new ObjectOutputStream(outputFileStream);
                    // writeObject needs the whole object graph to be serializable, or it throws an
                    // exception that the catch blocks below only log.
                    objOutputStream.writeObject(object);
                    LOG.d(TAG, "Object has been successfully written to file:" + object.toString());
                }
                catch (IOException e) {
                    LOG.e(TAG, "Error occured while saving the object!");
                }
                catch (Throwable e) {
                    LOG.e(TAG, e.getMessage());
                } finally {
                    Utils.closeStream(outputFileStream);
                    Utils.closeStream(objOutputStream);
                }
            }
        }
    }
    
    /**
     * To delete the file
     */
    public void delete() {
        // deleteFile returns false when no file was removed, for example when nothing was ever
        // saved.
        final boolean fileDeleted = mContext.deleteFile(mFileName);
        if (!fileDeleted) {
            LOG.w(TAG, "file could not be deleted:" + mFileName);
        } else {
            LOG.w(TAG, "file was deleted:" + mFileName);
        }
    }

    /**
     * To load an object from the file 
     */
    public T load() {
        T object = null;
        final InputStream inputFileStream = openFileReadStream();
        if (inputFileStream != null) {
            ObjectInputStream objectInStream = null;
            try {
                objectInStream = new ObjectInputStream(inputFileStream);
                // The cast to T is unchecked, so a file holding another serializable type is only
                // noticed where the caller uses the result.
                final Object loaded = objectInStream.readObject();
                LOG.d(TAG, "Object has been loaded from file:" + loaded.toString());
                object = (T) loaded;
            } catch (IOException e) {
                LOG.w(TAG, "Error occured while loading saved object!");
            } catch (ClassNotFoundException e) {
                LOG.e(TAG, e.getMessage());
            } catch (Throwable e) {
                LOG.e(TAG, e.getMessage());
            } finally {
                Utils.closeStream(objectInStream);
                Utils.closeStream(inputFileStream);
            }
        }
        return object;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * A new name only affects later save, load and delete calls, so any file under the old name
     * stays on disk.
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }
}
