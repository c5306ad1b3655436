/*
 * Reads the file paths of the device's images, newest first, and shows them in a grid of
 * thumbnails with checkboxes. A tap adds or removes a path from the selection, up to the cap from
 * the intent. The done button shows the count and, once at least one image is chosen, returns the
 * paths in the order they were tapped.
 */
package com.eldero.android.widget.choose_image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.eldero.android.jssdklib.R;

import java.io.File;
import java.util.ArrayList;

import utils.ToastUtils;

/**
 * Picks up to {@code max_select_count} images of the device's media; finishes with RESULT_OK and their file
 * paths in {@code select_result}, or RESULT_CANCELED when left with back.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Grid position i shows images.get(i); the list is filled once, in onCreate.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private Button commit;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity);
        // Without the extra, the cap is 9.
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        // The DATA column holds each image's file path.
        String[] columns = {MediaStore.Images.Media.DATA};
        // The try closes the cursor, and a null cursor just leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or with a path that is no longer a file, are skipped, so
                // every grid cell points at an existing file.
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        }
        findViewById(R.id.mis_empty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        commit = findViewById(R.id.mis_commit);
        commit.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
            finish();
        });
        GridView grid = findViewById(R.id.mis_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        // The done button starts disabled, since nothing is selected yet.
        updateCommit();
    }

    private void toggle(String path) {
        // remove returns true when the path was already chosen, which is the deselect case;
        // otherwise the path is added unless the cap is reached, so with a cap of 9 and 9 chosen,
        // a tenth tap only shows a toast.
        if (!selected.remove(path)) {
            if (selected.size() >= maxCount) {
                ToastUtils.show(getString(R.string.mis_msg_amount_limit, maxCount));
                return;
            }
            selected.add(path);
        }
        // Redraws the grid so the checkboxes follow the selection.
        adapter.notifyDataSetChanged();
        updateCommit();
    }

    private void updateCommit() {
        commit.setEnabled(!selected.isEmpty());
        commit.setText(getString(R.string.mis_action_done, selected.size(), maxCount));
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its last image and check state, so both are set again for this
            // position.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.mis_list_item_image, parent, false);
            String path = images.get(position);
            Glide.with(view).load(new File(path)).centerCrop().into((ImageView) view.findViewById(R.id.mis_image));
            ((CheckBox) view.findViewById(R.id.mis_check)).setChecked(selected.contains(path));
            return view;
        }
    }
}
