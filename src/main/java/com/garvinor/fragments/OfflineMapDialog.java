/*
 * Builds a dialog that shows a station's offline street map image with labelled exit markers laid
 * over it. The fragment arguments supply the title, the explore id that names the PNG asset, and a
 * list of exit strings. Each exit becomes a small TextView placed by scaling its coordinates onto
 * the 300dp map, and the markers grow in one after another. The single OK button only closes the
 * dialog.
 */
package com.garvinor.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvinor.MetroApplication;
import com.garvinor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OfflineMapDialog extends DialogFragment {

    private String exploreid;
    private String title;
    private ArrayList<String> exits;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A key that is missing from the arguments gives null here; a null exits list simply means
        // that no markers are drawn.
        setTitle(getArguments().getString("title"));
        setExploreid(getArguments().getString("exploreid"));
        setExits(getArguments().getStringArrayList("exits"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_offlinemap, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        ImageView mapImage = (ImageView) layout.findViewById(R.id.offlineStreetMapImage);
        if (exits != null) {
            int i = 0;
            for (String exit : exits) {
                // TextUtils.split takes a regex, so the pipe is escaped. Each exit must read
                // "x|y|label" with at least three parts, or the indexing below throws.
                String[] parts = TextUtils.split(exit, "\\|");
                String xs = parts[0];
                String ys = parts[1];
                String label = parts[2];

                TextView view = new TextView(layout.getContext());
                view.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.exit));
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                view.setTextColor(getActivity().getResources().getColor(R.color.black87));
                view.setText(label);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(20), dpToPx(20));

                // Coordinates come in a 640-unit space and are scaled onto a 300dp map, minus 10dp
                // to centre the 20dp marker on the point. For x=320, 320/640 of 300dp is 150dp, so
                // the left margin is 140dp and the marker's centre falls at 150dp.
                int top = Math.round((Float.valueOf(ys) / 640f) * dpToPx(300) - dpToPx(10));
                int left = Math.round((Float.valueOf(xs) / 640f) * dpToPx(300) - dpToPx(10));
                layoutParams.topMargin = top;
                layoutParams.leftMargin = left;
                view.setLayoutParams(layoutParams);
                layout.addView(view);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow);
                animation.setDuration(100);
                // Each marker starts 50ms after the one before, so the third marker (i=2) begins
                // at 100ms and finishes at 200ms.
                animation.setStartOffset(i * 50);
                view.startAnimation(animation);
                i++;
            }
        }


        try {
            // The map asset is named after the explore id. If it cannot be opened, the error is
            // printed and the image view stays empty.
            mapImage.setImageBitmap(getBitmapFromAsset(getExploreid() + ".png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        builder.setView(layout).setMessage(getTitle()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }

    /**
     * Converts density-independent pixels to physical pixels for the current display and truncates
     * the fraction; for example, 20dp at density 2.0 gives 40px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Reads the asset through the application's AssetManager and closes the stream after decoding;
     * BitmapFactory returns null for data it cannot decode.
     */
    private Bitmap getBitmapFromAsset(String strName) throws IOException {
        AssetManager assetManager = MetroApplication.getInstance().getAssets();
        InputStream istr = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        return bitmap;
    }

    private String getExploreid() {
        return exploreid;
    }

    private void setExploreid(String exploreid) {
        this.exploreid = exploreid;
    }

    private String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getExits() {
        return exits;
    }

    private void setExits(ArrayList<String> exits) {
        this.exits = exits;
    }


}
