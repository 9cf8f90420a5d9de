/*
 * Persists the most recent response of type T to a file named "last_response_for_" plus the given
 * extension, and reads it back. Two volatile flags gate the work. Saving is one-shot and must be
 * re-armed with setAllowedToSave(true), while loading stays enabled until cleared.
 */
package com.mivelix.mobileads;

import android.content.Context;

import com.mivelix.sdk.process.PrioritizedAsyncTask;

import java.io.Serializable;

public class ResponseSaver<T extends Serializable> {

    private static final String LAST_RESPONSE_FOR = "last_response_for_";
    private volatile boolean mAllowedToSave;
    private volatile boolean mAllowedToLoad;
    /**
     * Hash of the last response saved or loaded, starting at 0, used to skip writing an identical
     * response again.
     */
    private int mLastSavedHash;
    final ObjectSaveLoadHandler<T> mFileHandler;

    /**
     * Initializes ResponseSaver with valid context and filename.
     * 
     * @param context
     *            valid context to perform IO operations.
     * @param fileNameExt
     *            extension for created filename.
     */
    public ResponseSaver(final Context context, final String fileNameExt) {
        mFileHandler = new ObjectSaveLoadHandler<T>(context,
                LAST_RESPONSE_FOR + fileNameExt);
    }

    public synchronized void saveLastResponse(final T response) {
        if (mAllowedToSave && response != null) {
            final int hashCode = response.hashCode();
            // A response whose hash equals the last one, e.g. the response just loaded, is not
            // written and leaves mAllowedToSave set.
            if (mLastSavedHash != hashCode) {
                mLastSavedHash = hashCode;
                // The write runs in performInBackground of a PrioritizedAsyncTask, so this method
                // returns before the file is written.
                new PrioritizedAsyncTask<Void>() {
                    @Override
                    protected Void performInBackground() {
                        mFileHandler.save(response);
                        return null;
                    }
                }.execute();
                // Clearing the flag here means a second different response arriving before the
                // flag is re-armed is dropped.
                mAllowedToSave = false;
            }
        }
    }

    public synchronized T loadLastResponse() {
        T response = null;
        if (mAllowedToLoad) {
            // A missing or unreadable file yields null and leaves mLastSavedHash unchanged.
            response = mFileHandler.load();
            if (response != null)
                mLastSavedHash = response.hashCode();
        }
        return response;
    }
    
    public void deleteLastResponse() {
        mFileHandler.delete();
    }

    public boolean isAllowedToSave() {
        return mAllowedToSave;
    }

    public void setAllowedToSave(boolean allowedToSave) {
        this.mAllowedToSave = allowedToSave;
    }

    public boolean isAllowedToLoad() {
        return mAllowedToLoad;
    }

    public void setAllowedToLoad(boolean allowedToLoad) {
        this.mAllowedToLoad = allowedToLoad;
    }
}
