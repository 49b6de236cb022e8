// Stand-in for com.mlsdev.rximagepicker.RxImagePicker of the RxImagePicker library (not served by
// the registry): opens the system picker for an image and emits the picked image's Uri, then
// completes (completes without a value when the user backs out). The picker is started by a
// window-less fragment of the calling activity, which gets the result itself, so the activity's
// own onActivityResult is not involved.
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxImagePicker {

    private static final String TAG = "RxImagePicker";

    private final Context context;

    private RxImagePicker(Context context) {
        this.context = context;
    }

    /**
     * The context must be the activity the picker is opened from.
     */
    public static RxImagePicker with(Context context) {
        return new RxImagePicker(context);
    }

    public Observable<Uri> requestImage(Sources source) {
        PublishSubject<Uri> subject = PublishSubject.create();
        PickerFragment fragment = new PickerFragment();
        fragment.subject = subject;
        fragment.source = source;
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
        return subject;
    }

    public static class PickerFragment extends Fragment {
        private static final int REQUEST_PICK = 1;

        PublishSubject<Uri> subject;
        Sources source;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null && source == Sources.GALLERY) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) {
                return;
            }
            // A fragment re-made by the system after its activity was re-created has no subscriber.
            if (subject != null) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    subject.onNext(data.getData());
                }
                subject.onComplete();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
