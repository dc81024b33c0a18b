/*
 * Shows the shortcut edit screen: a name field, an icon view and three buttons, each wired to an
 * EditorButtonListener mode. The chosen label and icon live in the Shortcut_Editor activity's
 * sharedLabel and sharedIcon rather than in the fragment, so they survive the fragment being
 * paused while the image picker or another screen is in front. onActivityResult() turns the picked
 * image into sharedIcon, and onResume() then shows the shared values, falling back to the edited
 * shortcut's own label and icon when they are null.
 */
package app.carhome.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import zennevik.carhome.shortcuteditor.Shortcut_Editor;

public class ShortcutEditFragment extends androidx.fragment.app.Fragment {
  public TextView nameText = null;
  public ImageView iconView = null;
  public Button useAppIconButton = null;
  public Button useCustomIconButton = null;
  public Button saveButton = null;

  @Override
  public final void onResume() {

    // Set label from passed in shortcut entry
    Shortcut_Editor parentActivity = (Shortcut_Editor) requireActivity();
    // sharedLabel stays null until onPause() or a button sets it, so the first display shows the
    // shortcut's stored label.
    if (parentActivity.sharedLabel == null) {
      nameText.setText(parentActivity.editedShortcut.label);
    } else {
      nameText.setText(parentActivity.sharedLabel);
    }
    if (parentActivity.sharedIcon == null) {
      iconView.setImageBitmap(parentActivity.editedShortcut.icon);
    } else {
      iconView.setImageBitmap(parentActivity.sharedIcon);
    }
    super.onResume();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, so layout parameters from the container are not applied to the
    // root view.
    View layoutView = inflater.inflate(R.layout.edit_shortcut, null);

    nameText = (TextView)layoutView.findViewById(R.id.txtShortcutName);
    nameText.clearFocus();
    iconView = (ImageView)layoutView.findViewById(R.id.imgShortcutIcon);
    useAppIconButton = (Button)layoutView.findViewById(R.id.btnUseAppIcon);
    useCustomIconButton = (Button)layoutView.findViewById(R.id.btnUseCustomIcon);
    saveButton = (Button)layoutView.findViewById(R.id.btnSave);
    // Mode numbers must match the switch in EditorButtonListener.onClick(): 0 picks a custom
    // image, 1 uses the app icon, 2 saves.
    useCustomIconButton.setOnClickListener(new EditorButtonListener(this, 0));
    useAppIconButton.setOnClickListener(new EditorButtonListener(this, 1));
    saveButton.setOnClickListener(new EditorButtonListener(this, 2));
    return layoutView;
  }

  @Override
  public final void onPause() {
    Shortcut_Editor parentActivity = (Shortcut_Editor) requireActivity();
    // The typed name is copied to the activity so that onResume() can show it again when this fragment
    // returns.
    parentActivity.sharedLabel = nameText.getText().toString();
    super.onPause();
  }

  @Override
  public final void onStart() {
    super.onStart();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code, or a cancelled pick, leaves sharedIcon as it was.
    if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
      Uri selectedImg = data.getData();



      // If the file is in resources
      if (data.getScheme().equals("android.resource")) {
        Drawable icon = null;
        try {
          // The URI authority names the package and its last segment is a numeric resource id,
          // e.g. authority com.example.app with last segment 42 loads drawable 42 from that app's
          // resources.
          String packageName = selectedImg.getEncodedAuthority();
          PackageManager packageManager = requireActivity().getApplicationContext().getPackageManager();
          Resources packageResources = packageManager.getResourcesForApplication(packageName);
          icon = packageResources.getDrawable(Integer.parseInt(selectedImg.getLastPathSegment()));
          Shortcut_Editor parentActivity = (Shortcut_Editor) requireActivity();
          parentActivity.sharedIcon = CarHome.drawableToBitmap(icon, requireActivity(), false);
        } catch (Exception e) {
          e.printStackTrace();
          CarHomeUtils.logException(e);
          Toast.makeText(requireActivity().getApplicationContext(), "Error loading image!", Toast.LENGTH_LONG).show();
        }

        // If the file is hosted by Google
      } else if (selectedImg.getEncodedPath().contains("picasa")) {
        // Paths matching the check above are refused with a toast, and sharedIcon is not changed.
        Toast.makeText(requireActivity(), "Sorry, only local files are compatible!", Toast.LENGTH_LONG).show();


        // If the file is a local file
      } else if (data.getScheme().equals("file")) {
        String selectedImgPath = selectedImg.getPath();
        Drawable icon = Drawable.createFromPath(selectedImgPath);
        Shortcut_Editor parentActivity = (Shortcut_Editor) requireActivity();
        parentActivity.sharedIcon = CarHome.drawableToBitmap(icon, requireActivity(), false);


        // If the file uses content provider URI
      } else if ((data.getScheme().equals("content"))) {
        try {
          // A content URI is decoded from its stream; if the stream can't be opened, the icon stays
          // as it was and the user is told.
          InputStream stream = requireActivity().getContentResolver().openInputStream(selectedImg);
          // The decoded bitmap is wrapped in a drawable so it goes through the same
          // drawableToBitmap() conversion as the other branches.
          Bitmap selectedImgBitMap = BitmapFactory.decodeStream(stream);
          stream.close();
          BitmapDrawable icon = new BitmapDrawable(requireActivity().getResources(), selectedImgBitMap);
          Shortcut_Editor parentActivity = (Shortcut_Editor) requireActivity();
          parentActivity.sharedIcon = CarHome.drawableToBitmap(icon, requireActivity(), false);
        } catch (IOException e) {
          e.printStackTrace();
          Toast.makeText(requireActivity().getApplicationContext(), "Error loading image!", Toast.LENGTH_LONG).show();
        }


        // All the rest
      } else {
        // Otherwise the URI is resolved to a file path through the media store's DATA column, and
        // that path is then loaded the same way as a file URI.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = requireActivity().getContentResolver().query(selectedImg, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imgPath = cursor.getString(columnIndex);
        cursor.close();
        Drawable icon = Drawable.createFromPath(imgPath);
        Shortcut_Editor parentActivity = (Shortcut_Editor) requireActivity();
        parentActivity.sharedIcon = CarHome.drawableToBitmap(icon, requireActivity(), false);
      }

    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // After permission 101 is granted, the picker opens straight away with the same request code
    // 300, so onActivityResult() handles its result.
    if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Unlike the button in EditorButtonListener, this picker intent is started without a
      // chooser.
      Intent pickMedia = new Intent(Intent.ACTION_PICK);
      pickMedia.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
      pickMedia.setType("image/*");
      startActivityForResult(pickMedia, 300);
    }
  }
}
