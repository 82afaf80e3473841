package com.torratro.sensordata;

import androidx.documentfile.provider.DocumentFile;

/**
 * Interface for callbacks to the LoadFragment
 */
public interface loadFragmentCallback {

    /**
     * Callback that passes the selected file back to the implementer.
     * @param file: The selected file.
     */
    void onMethodCallback(DocumentFile file);

    /**
     * Lets the fragment ask whether the host shows more than one pane.
     */
    boolean isMultipane();

}
