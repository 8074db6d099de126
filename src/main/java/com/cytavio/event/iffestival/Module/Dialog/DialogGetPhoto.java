/*
 * Offers a choice between taking a photo with the camera and picking one from the album, and
 * reports the choice through one of two listener interfaces. Both listeners are set before the
 * dialog is shown. Clicking either option only calls its listener and does not dismiss the dialog,
 * so it stays open until the listener or the user closes it.
 */
package com.cytavio.event.iffestival.Module.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytavio.event.iffestival.R;

public class DialogGetPhoto extends Dialog {
    public interface OnClickCameraViewListener {
        void onClickCameraView();
    }
    public interface OnClickAlbumViewListener {
        void onClickAlbumView();
    }

    private OnClickCameraViewListener cameraViewListener;
    private OnClickAlbumViewListener albumViewListener;

    public DialogGetPhoto(@NonNull Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_photo);
        TextView albumView = findViewById(R.id.albumView);
        TextView cameraView = findViewById(R.id.cameraView);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener given to setAlbumViewListener. The dialog is not dismissed
                // here, nor in the camera handler below.
                albumViewListener.onClickAlbumView();
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraViewListener.onClickCameraView();
            }
        });
    }

    public void setAlbumViewListener(OnClickAlbumViewListener albumViewListener) {
        this.albumViewListener = albumViewListener;
    }

    public void setCameraViewListener(OnClickCameraViewListener cameraViewListener) {
        this.cameraViewListener = cameraViewListener;
    }
}
