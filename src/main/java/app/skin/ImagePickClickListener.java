/*
 * Handles clicks on the two image buttons of SkinOptionsFragment: it points the fragment's
 * tempFile at the landscape or portrait file and opens the system image picker.
 */
package app.skin;

import android.content.Intent;
import android.view.View;

public final class ImagePickClickListener implements View.OnClickListener {
    
    public final int kind;
    public final SkinOptionsFragment fragment;
    
    public ImagePickClickListener(SkinOptionsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View view) {
        // kind 0 means landscape, and any other value means portrait.
        switch (this.kind) {
            case 0:
                // tempFile must be set before the picker starts, because onActivityResult for
                // request 1 writes into whatever tempFile holds at that point.
                this.fragment.tempFile = this.fragment.landscapeFile;
                Intent landscapeIntent = new Intent("android.intent.action.PICK");
                landscapeIntent.setType("image/*");
                this.fragment.startActivityForResult(landscapeIntent, 1);
                return;
            default:
                this.fragment.tempFile = this.fragment.portraitFile;
                Intent portraitIntent = new Intent("android.intent.action.PICK");
                portraitIntent.setType("image/*");
                this.fragment.startActivityForResult(portraitIntent, 1);
                return;
        }
    }
}
