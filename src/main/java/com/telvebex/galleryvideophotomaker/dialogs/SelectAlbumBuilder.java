package com.telvebex.galleryvideophotomaker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder picker for "Copy to" and "Move to". It lists the album folders (folders holding media)
 * and, in explore mode, lets the user browse the folders of external storage and pick the one
 * shown. Without force the user can switch between the two modes; force keeps the starting mode.
 * The chosen folder's absolute path goes to the listener on the UI thread.
 */
public class SelectAlbumBuilder {

    public interface OnFolderSelected {
        void onFolderSelected(String folderPath);
    }

    private final FragmentManager fragmentManager;
    private String title = "";
    private boolean exploreMode = false;
    private boolean force = false;
    private OnFolderSelected onFolderSelected;

    private SelectAlbumBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static SelectAlbumBuilder with(FragmentManager fragmentManager) {
        return new SelectAlbumBuilder(fragmentManager);
    }

    public SelectAlbumBuilder title(String title) {
        this.title = title;
        return this;
    }

    public SelectAlbumBuilder exploreMode(boolean exploreMode) {
        this.exploreMode = exploreMode;
        return this;
    }

    public SelectAlbumBuilder force(boolean force) {
        this.force = force;
        return this;
    }

    public SelectAlbumBuilder onFolderSelected(OnFolderSelected onFolderSelected) {
        this.onFolderSelected = onFolderSelected;
        return this;
    }

    public void show() {
        SelectAlbumDialog dialog = new SelectAlbumDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("exploreMode", exploreMode);
        args.putBoolean("force", force);
        dialog.setArguments(args);
        dialog.onFolderSelected = onFolderSelected;
        dialog.show(fragmentManager, "select_album");
    }

    public static class SelectAlbumDialog extends DialogFragment {

        // Not kept across re-creation: a re-created dialog only closes when a folder is picked.
        OnFolderSelected onFolderSelected;
        private boolean exploreMode;
        private boolean force;
        private File rootFolder;
        private File currentFolder;
        // paths.get(i) is the folder that row i stands for; labels.get(i) is what the row shows.
        private final List<String> paths = new ArrayList<>();
        private final List<String> labels = new ArrayList<>();
        private ArrayAdapter<String> adapter;
        private TextView tvFolderPath;
        private Disposable albumsLoad;

        public SelectAlbumDialog() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            exploreMode = getArguments().getBoolean("exploreMode");
            force = getArguments().getBoolean("force");
            rootFolder = Environment.getExternalStorageDirectory();
            currentFolder = rootFolder;

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_album, null);
            tvFolderPath = view.findViewById(R.id.tvFolderPath);
            ListView lvFolders = view.findViewById(R.id.lvFolders);
            lvFolders.setEmptyView(view.findViewById(R.id.tvNoFolders));
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels);
            lvFolders.setAdapter(adapter);
            // In explore mode a tap opens the folder; the "Select" button picks the folder shown.
            // In album mode a tap picks the album's folder.
            lvFolders.setOnItemClickListener((parent, itemView, position, id) -> {
                if (exploreMode) {
                    currentFolder = new File(paths.get(position));
                    refresh();
                } else {
                    pick(paths.get(position));
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setView(view)
                    .setPositiveButton("Select", null)
                    .setNegativeButton("Cancel", null);
            if (!force) {
                builder.setNeutralButton(exploreMode ? "Albums" : "Explore", null);
            }
            AlertDialog dialog = builder.create();
            // The buttons exist only once the dialog is shown. Their listeners are set here so
            // that "Select" and the mode switch do not close the dialog on their own.
            dialog.setOnShowListener(dialogInterface -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(v -> pick(currentFolder.getAbsolutePath()));
                Button btnMode = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (btnMode != null) {
                    btnMode.setOnClickListener(v -> {
                        exploreMode = !exploreMode;
                        refresh();
                    });
                }
                refresh();
            });
            return dialog;
        }

        /**
         * Fills the list for the current mode: the sub-folders of currentFolder (with ".." to go
         * up, never above external storage) in explore mode, the albums otherwise.
         */
        private void refresh() {
            if (albumsLoad != null) {
                albumsLoad.dispose();
            }
            paths.clear();
            labels.clear();
            adapter.notifyDataSetChanged();

            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(exploreMode ? View.VISIBLE : View.GONE);
            Button btnMode = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btnMode != null) {
                btnMode.setText(exploreMode ? "Albums" : "Explore");
            }

            if (exploreMode) {
                tvFolderPath.setVisibility(View.VISIBLE);
                tvFolderPath.setText(currentFolder.getAbsolutePath());
                if (!currentFolder.equals(rootFolder) && currentFolder.getParentFile() != null) {
                    paths.add(currentFolder.getParentFile().getAbsolutePath());
                    labels.add("..");
                }
                File[] folders = currentFolder.listFiles(file -> file.isDirectory() && !file.getName().startsWith("."));
                if (folders != null) {
                    Arrays.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                    for (File folder : folders) {
                        paths.add(folder.getAbsolutePath());
                        labels.add(folder.getName());
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                tvFolderPath.setVisibility(View.GONE);
                // The same albums the album screen lists: visible folders holding media, without
                // the excluded ones, in the album screen's order.
                albumsLoad = CPHelper.getAlbums(getActivity(), false,
                        HandlingAlbums.getInstance(getActivity()).getExcludedFolders(getActivity()),
                        AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(album -> {
                            paths.add(album.getPath());
                            labels.add(album.getName() + "\n" + album.getPath());
                            adapter.notifyDataSetChanged();
                        }, Throwable::printStackTrace);
            }
        }

        private void pick(String folderPath) {
            dismiss();
            if (onFolderSelected != null) {
                onFolderSelected.onFolderSelected(folderPath);
            }
        }

        @Override
        public void onDestroy() {
            if (albumsLoad != null) {
                albumsLoad.dispose();
            }
            super.onDestroy();
        }
    }
}
