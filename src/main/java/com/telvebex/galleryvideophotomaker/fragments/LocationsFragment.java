/*
 * Shows the device's media grouped by the place where each item was taken, as a searchable
 * three-column grid. A one-second delayed start calls fetchPlaces, which streams all media passing
 * the current filter into mediaArrayList, then hands off to sort. On a first run sort stores every
 * item as place media. On later runs it compares the fresh list with what HandlingAlbums already
 * holds and queues only what still needs a lookup. fetchCity then takes the queue head-first, one
 * item per background thread, reading EXIF coordinates, reverse-geocoding them and saving Places,
 * and on the last item rebuilds the grid and search suggestions on the UI thread.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.Place;
import com.telvebex.galleryvideophotomaker.data.filter.FilterMode;
import com.telvebex.galleryvideophotomaker.data.filter.MediaFilter;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.model.LocationData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocationsFragment extends BaseFragment {

    /**
     * Request code for opening a place's media in TransferActivity; onActivityResult reloads
     * everything when that screen returns RESULT_OK for it.
     */
    private static final int REQUEST_HIDE_MEDIA = 585;
    /**
     * Set in onCreateView, before fetchPlaces first reads it, to the album that holds all media.
     */
    private Album album;
    private SwipeRefreshLayout srl;
    private RecyclerView rvAlbums;
    private TextView tvError;
    private SearchView searchView;
    private PlaceAdapter placeAdapter;
    private HandlingAlbums handlingAlbums;
    /**
     * True while the CPHelper media stream is still running; taps on grid items are ignored during
     * that time.
     */
    private boolean isRefreshing = false;
    private FilterMode filterMode = FilterMode.ALL;
    /**
     * Full place list loaded from HandlingAlbums; filterPlaces is what the grid draws, and the
     * search filter replaces that list with a subset or a copy of this one.
     */
    private ArrayList<Place> places = new ArrayList<>();
    private ArrayList<Place> filterPlaces = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Work queue of media still to be geocoded; fetchCity always processes get(0) and removes the
     * head before moving on, so the list shrinks to empty as the lookup finishes.
     */
    private ArrayList<Media> mediaArrayList = new ArrayList<>();
    /**
     * Rebuilt after each load from HandlingAlbums' place media, keeping only entries whose address
     * is non-empty; filterMediaArrayListLocations is the scratch list used for that pass.
     */
    private ArrayList<Media> mediaArrayListLocations = new ArrayList<>();
    private ArrayList<Media> filterMediaArrayListLocations = new ArrayList<>();
    /**
     * Number of queued items already processed, pushed to the progress dialog at the start of each
     * fetchCity call.
     */
    private int fetchLocationCount = 0;
    /**
     * Picks the path in sort: false rebuilds the stored place media from scratch, true compares
     * against it. It becomes true once a full lookup pass ends, or at start-up when stored places
     * exist.
     */
    private boolean isPlaceDataAvailable = false;
    /**
     * Last text run through the place filter, kept so sort can apply it again to freshly loaded
     * places while the search field is expanded.
     */
    private String queryText = "";
    ArrayAdapter<String> suggestionAdapter;
    /**
     * Backing list of suggestionAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<String> suggestions = new ArrayList<>();

    public LocationsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Album used by every fetchPlaces call.
        album = Album.getAllMediaAlbum();
        View view = inflater.inflate(R.layout.frag_locations, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handlingAlbums = HandlingAlbums.getInstance(getActivity());

        initViews(view);
        updateViews();
        setListeners();

        // Shows the spinner at once so the one-second wait before loading does not look idle.
        srl.setRefreshing(true);

        // Both branches load the same way. When HandlingAlbums already holds places, the flag is
        // set first so sort takes the compare path and geocodes only new or unscanned media. Any
        // exception is only printed.
        new Handler().postDelayed(() -> {
            if (handlingAlbums.getPlaceCount() == 0) {
                try {
                    fetchPlaces();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isPlaceDataAvailable = true;
                try {
                    fetchPlaces();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Reloads media from scratch. The screen lists are emptied, then CPHelper's media stream runs
     * on the io scheduler, and every item accepted by the filter for filterMode is appended to
     * mediaArrayList on the main thread. On completion sort takes over; on error only the spinner
     * and isRefreshing are reset.
     */
    private void fetchPlaces() {
        srl.setRefreshing(true);
        isRefreshing = true;
        places.clear();
        mediaArrayList.clear();
        filterPlaces.clear();
        // Empties the grid right away so no stale places remain while the stream runs.
        placeAdapter.notifyDataSetChanged();

        CPHelper.getMedia(getActivity(), album)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(media -> MediaFilter.getFilter(filterMode).accept(media))
                .subscribe(media -> mediaArrayList.add(media), throwable -> {
                    isRefreshing = false;
                    srl.setRefreshing(false);
                }, () -> {
                    // On the compare path the spinner is left for sort to stop. On the rebuild
                    // path it is stopped here, and sort turns it on again until its own thread
                    // finishes.
                    if (!isPlaceDataAvailable)
                        srl.setRefreshing(false);
                    isRefreshing = false;
                    sort();
                });
    }

    /**
     * Decides which media need geocoding, then either starts fetchCity on the queue or, when the
     * queue is empty, fills the grid from stored data. The work runs on a plain Thread because
     * HandlingAlbums is read and written here. UI changes are posted back through runOnUiThread,
     * guarded against a detached fragment.
     */
    private void sort() {
        if (isPlaceDataAvailable) {
            srl.setRefreshing(false);
            new Thread(() -> {
                ArrayList<Media> mediaArrayListTemp = new ArrayList<>();
                ArrayList<Media> mediaArrayListTempN = new ArrayList<>(mediaArrayList);
                // Walks stored place media against the fresh list, comparing with Media.equals.
                // Stored [A scanned, B unscanned, C] and fresh [A, B, D] give: A stays and leaves
                // the queue; B stays queued; C's place and place media are removed; the queue is
                // [B, D] and tempN is [D], the only item stored as new. If nothing is stored, this
                // thread does nothing more.
                if (handlingAlbums.getPlaceMediaCount() != 0) {
                    mediaArrayListTemp.addAll(handlingAlbums.getPlaceMedia());
                }
                if (mediaArrayListTemp.size() != 0) {
                    for (int i = 0; i < mediaArrayListTemp.size(); i++) {
                        if (mediaArrayList.contains(mediaArrayListTemp.get(i))) {
                            mediaArrayListTempN.remove(mediaArrayListTemp.get(i));
                            // Items already scanned keep their saved city, so they are dropped
                            // from the queue and not geocoded again.
                            if (mediaArrayListTemp.get(i).isScan())
                                mediaArrayList.remove(mediaArrayListTemp.get(i));
                        } else {
                            // A stored item missing from the fresh list has left the device or the
                            // filter, so its place, keyed by the item's local area, and its record
                            // are deleted.
                            handlingAlbums.removePlace(new Place(mediaArrayListTemp.get(i).getLocalArea()));
                            handlingAlbums.removePlaceMedia(mediaArrayListTemp.get(i));
                        }
                    }
                    // Something still needs a lookup. tempN holds the fresh items the store
                    // lacked, and the progress bar covers the whole queue, including unscanned
                    // stored items.
                    if (mediaArrayList.size() != 0) {
                        handlingAlbums.setPlaceMedia(mediaArrayListTempN);
                        fetchLocationCount = 0;
                        progressDialog.setMax(mediaArrayList.size());
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.show());
                        fetchCity(mediaArrayList.get(0));
                    } else {
                        // Nothing to geocode, so the location list is rebuilt from stored place
                        // media, keeping only entries that have an address.
                        mediaArrayListLocations.clear();
                        filterMediaArrayListLocations.clear();
                        mediaArrayListLocations.addAll(handlingAlbums.getPlaceMedia());
                        for (int j = 0; j < mediaArrayListLocations.size(); j++) {
                            if (!TextUtils.isEmpty(mediaArrayListLocations.get(j).getAddress())) {
                                filterMediaArrayListLocations.add(mediaArrayListLocations.get(j));
                            }
                        }
                        mediaArrayListLocations.clear();
                        mediaArrayListLocations.addAll(filterMediaArrayListLocations);
                        // The lists the adapters draw from change on the UI thread only.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                places.clear();
                                places.addAll(handlingAlbums.getPlaces());
                                filterPlaces.clear();
                                filterPlaces.addAll(places);
                                suggestions.clear();
                                suggestions.addAll(handlingAlbums.getSuggestionPlaces());
                                suggestionAdapter.notifyDataSetChanged();
                                placeAdapter.notifyDataSetChanged();
                            });
                    }
                }
            }).start();
        } else {
            srl.setRefreshing(true);
            new Thread(() -> {
                // With no media there is nothing to look up: the empty state shows at once.
                if (mediaArrayList.size() == 0) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            srl.setRefreshing(false);
                            tvError.setVisibility(View.VISIBLE);
                        });
                    return;
                }
                // Rebuild path: stored place media is replaced by the whole fresh list before any
                // lookup, so fetchCity's per-item updates find a record for each item.
                handlingAlbums.deletePlaceMedia();
                handlingAlbums.setPlaceMedia(mediaArrayList);
                fetchLocationCount = 0;
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        srl.setRefreshing(false);
                        // The maximum equals the queue size, for example 40 items; the bar then
                        // reads 0 to 39 as fetchCity raises fetchLocationCount before each later
                        // call.
                        progressDialog.setMax(mediaArrayList.size());
                        progressDialog.show();
                    });
                fetchCity(mediaArrayList.get(0));
            }).start();
        }
        // Runs right after the worker thread starts, not after it ends, and only while the search
        // field is expanded, reapplying the last query to whatever places holds at that moment.
        if (getActivity() != null)
            if (!searchView.isIconified())
                placeAdapter.getFilter().filter(queryText);
    }

    /**
     * Handles the queue head passed in, then either recurses on the new head or, when the queue is
     * empty, publishes the results. Each call starts its own Thread and makes the next call at its
     * end, so items are processed strictly one after another. Every outcome advances the queue the
     * same way: city found, no city, no GPS tags, or an unreadable file.
     */
    private void fetchCity(Media mediaTemp) {
        progressDialog.setProgress(fetchLocationCount);
        new Thread(() -> {
            // The item's stored record is updated with false before the lookup, and with true only
            // once a city has been found.
            handlingAlbums.updateLocalAreaInPlaceMedia(mediaTemp, false);

            try {
                // EXIF is read from the file path; a file that cannot be opened throws
                // IOException, and the catch below still advances the queue.
                ExifInterface exif = new ExifInterface(mediaTemp.getPath());
                float[] latLong = new float[2];
                // getLatLong fills the array with latitude then longitude and returns false when
                // the file has no GPS tags.
                if (exif.getLatLong(latLong)) {
                    LocationData locationData = getLocationData(latLong[0], latLong[1]);
                    if (locationData != null)
                        Log.e("#DEBUG","   locationData:  "+new Gson().toJson(locationData));
                    String city = "";
                    String address = "";
                    // getLocationData never returns null, but either field may be null, so both
                    // default to empty strings.
                    if (locationData != null && locationData.getCity() != null)
                        city = locationData.getCity();

                    if (locationData != null && locationData.getAddress() != null)
                        address = locationData.getAddress();
                    // Only a non-empty locality creates a Place, with a count of 1 and this item
                    // as its thumbnail. Items with coordinates but no city are skipped.
                    if (!TextUtils.isEmpty(city)) {
                        handlingAlbums.addPlace(new Place(city, address, 1, mediaTemp));
                        // The city and address are written onto the item and its stored record
                        // only while the store holds any place media.
                        if (handlingAlbums.getPlaceMediaCount() > 0) {
                            mediaTemp.setLocalArea(city);
                            mediaTemp.setAddress(address);
                            handlingAlbums.updateLocalAreaInPlaceMedia(mediaTemp, true);
                        }
                        // The queue head is the item just handled, since it came from get(0), so
                        // removing index 0 advances the queue.
                        if (mediaArrayList.size() != 0) {
                            mediaArrayList.remove(0);
                            // Last item done. The dialog is dismissed and the stored places are
                            // appended to both screen lists, which fetchPlaces emptied beforehand.
                            if (mediaArrayList.size() == 0) {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> {
                                        srl.setRefreshing(false);
                                        progressDialog.dismiss();
                                        places.addAll(handlingAlbums.getPlaces());
                                        filterPlaces.addAll(handlingAlbums.getPlaces());
                                        mediaArrayListLocations.clear();
                                        filterMediaArrayListLocations.clear();
                                        mediaArrayListLocations.addAll(handlingAlbums.getPlaceMedia());

                                        for (int j = 0; j < mediaArrayListLocations.size(); j++) {
                                            if (!TextUtils.isEmpty(mediaArrayListLocations.get(j).getAddress())) {
                                                filterMediaArrayListLocations.add(mediaArrayListLocations.get(j));
                                            }
                                        }
                                        mediaArrayListLocations.clear();
                                        mediaArrayListLocations.addAll(filterMediaArrayListLocations);

                                        ArrayList<String> mediaArrayListLocationsTemp = new ArrayList<>();
                                        mediaArrayListLocationsTemp.addAll(handlingAlbums.getSuggestionPlaces());

                                        suggestions.clear();
                                        String[] arr;
                                        for (int j = 0; j < mediaArrayListLocationsTemp.size(); j++) {
                                            if (!TextUtils.isEmpty(mediaArrayListLocationsTemp.get(j))) {
                                                // Each stored suggestion string is split on
                                                // comma-space, so a value such as "Main St,
                                                // Springfield, USA" adds three separate suggestions.
                                                arr = mediaArrayListLocationsTemp.get(j).split(", ");
                                                Collections.addAll(suggestions, arr);
                                            }
                                        }
                                        // A HashSet drops duplicate suggestion parts, and their
                                        // order after this step follows the set, not the stored
                                        // order.
                                        Set<String> hs = new HashSet<>();
                                        hs.addAll(suggestions);
                                        suggestions.clear();
                                        suggestions.addAll(hs);
                                        suggestionAdapter.notifyDataSetChanged();

                                        placeAdapter.notifyDataSetChanged();
                                        // Later refreshes now take sort's compare path instead of
                                        // geocoding everything again.
                                        isPlaceDataAvailable = true;
                                        // The empty-state text is shown only when no place
                                        // survived the lookup.
                                        if (filterPlaces.size() == 0) {
                                            tvError.setVisibility(View.VISIBLE);
                                        } else {
                                            tvError.setVisibility(View.GONE);
                                        }
                                    });

                            } else {
                                // More items remain. With a queue of 3, the first call shows 0,
                                // this raises the count to 1 and then 2, and the third item ends
                                // the pass without raising it.
                                fetchLocationCount = fetchLocationCount + 1;
                                fetchCity(mediaArrayList.get(0));
                            }
                        }
                    } else {
                        // No locality: the item is dropped from the queue with no Place, and the
                        // pass ends or continues exactly as in the city branch.
                        if (mediaArrayList.size() != 0) {
                            mediaArrayList.remove(0);
                            if (mediaArrayList.size() == 0) {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> {
                                        srl.setRefreshing(false);
                                        progressDialog.dismiss();
                                        isPlaceDataAvailable = true;
                                        places.addAll(handlingAlbums.getPlaces());
                                        filterPlaces.addAll(handlingAlbums.getPlaces());
                                        mediaArrayListLocations.clear();
                                        filterMediaArrayListLocations.clear();
                                        mediaArrayListLocations.addAll(handlingAlbums.getPlaceMedia());

                                        for (int j = 0; j < mediaArrayListLocations.size(); j++) {
                                            if (!TextUtils.isEmpty(mediaArrayListLocations.get(j).getAddress())) {
                                                filterMediaArrayListLocations.add(mediaArrayListLocations.get(j));
                                            }
                                        }
                                        mediaArrayListLocations.clear();
                                        mediaArrayListLocations.addAll(filterMediaArrayListLocations);

                                        ArrayList<String> mediaArrayListLocationsTemp = new ArrayList<>();
                                        mediaArrayListLocationsTemp.addAll(handlingAlbums.getSuggestionPlaces());

                                        suggestions.clear();
                                        String[] arr;
                                        for (int j = 0; j < mediaArrayListLocationsTemp.size(); j++) {
                                            if (!TextUtils.isEmpty(mediaArrayListLocationsTemp.get(j))) {
                                                arr = mediaArrayListLocationsTemp.get(j).split(", ");
                                                Collections.addAll(suggestions, arr);
                                            }
                                        }
                                        Set<String> hs = new HashSet<>();
                                        hs.addAll(suggestions);
                                        suggestions.clear();
                                        suggestions.addAll(hs);
                                        suggestionAdapter.notifyDataSetChanged();

                                        placeAdapter.notifyDataSetChanged();
                                        if (filterPlaces.size() == 0) {
                                            tvError.setVisibility(View.VISIBLE);
                                        } else {
                                            tvError.setVisibility(View.GONE);
                                        }
                                    });

                            } else {
                                fetchLocationCount = fetchLocationCount + 1;
                                fetchCity(mediaArrayList.get(0));
                            }
                        }
                    }
                } else {
                    // No GPS tags in EXIF: same advance, since there is nothing to geocode.
                    if (mediaArrayList.size() != 0) {
                        mediaArrayList.remove(0);
                        if (mediaArrayList.size() == 0) {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    srl.setRefreshing(false);
                                    progressDialog.dismiss();
                                    isPlaceDataAvailable = true;
                                    places.addAll(handlingAlbums.getPlaces());
                                    filterPlaces.addAll(handlingAlbums.getPlaces());
                                    mediaArrayListLocations.clear();
                                    filterMediaArrayListLocations.clear();
                                    mediaArrayListLocations.addAll(handlingAlbums.getPlaceMedia());

                                    for (int j = 0; j < mediaArrayListLocations.size(); j++) {
                                        if (!TextUtils.isEmpty(mediaArrayListLocations.get(j).getAddress())) {
                                            filterMediaArrayListLocations.add(mediaArrayListLocations.get(j));
                                        }
                                    }
                                    mediaArrayListLocations.clear();
                                    mediaArrayListLocations.addAll(filterMediaArrayListLocations);

                                    ArrayList<String> mediaArrayListLocationsTemp = new ArrayList<>();
                                    mediaArrayListLocationsTemp.addAll(handlingAlbums.getSuggestionPlaces());

                                    suggestions.clear();
                                    String[] arr;
                                    for (int j = 0; j < mediaArrayListLocationsTemp.size(); j++) {
                                        if (!TextUtils.isEmpty(mediaArrayListLocationsTemp.get(j))) {
                                            arr = mediaArrayListLocationsTemp.get(j).split(", ");
                                            Collections.addAll(suggestions, arr);
                                        }
                                    }
                                    Set<String> hs = new HashSet<>();
                                    hs.addAll(suggestions);
                                    suggestions.clear();
                                    suggestions.addAll(hs);
                                    suggestionAdapter.notifyDataSetChanged();

                                    placeAdapter.notifyDataSetChanged();
                                    if (filterPlaces.size() == 0) {
                                        tvError.setVisibility(View.VISIBLE);
                                    } else {
                                        tvError.setVisibility(View.GONE);
                                    }
                                });

                        } else {
                            fetchLocationCount = fetchLocationCount + 1;
                            fetchCity(mediaArrayList.get(0));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Unreadable file: same advance, so one bad file does not stall the rest of the
                // queue.
                if (mediaArrayList.size() != 0) {
                    mediaArrayList.remove(0);
                    if (mediaArrayList.size() == 0) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                srl.setRefreshing(false);
                                progressDialog.dismiss();
                                isPlaceDataAvailable = true;
                                places.addAll(handlingAlbums.getPlaces());
                                filterPlaces.addAll(handlingAlbums.getPlaces());
                                mediaArrayListLocations.clear();
                                filterMediaArrayListLocations.clear();
                                mediaArrayListLocations.addAll(handlingAlbums.getPlaceMedia());
                                for (int j = 0; j < mediaArrayListLocations.size(); j++) {
                                    if (!TextUtils.isEmpty(mediaArrayListLocations.get(j).getAddress())) {
                                        filterMediaArrayListLocations.add(mediaArrayListLocations.get(j));
                                    }
                                }
                                mediaArrayListLocations.clear();
                                mediaArrayListLocations.addAll(filterMediaArrayListLocations);

                                ArrayList<String> mediaArrayListLocationsTemp = new ArrayList<>();
                                mediaArrayListLocationsTemp.addAll(handlingAlbums.getSuggestionPlaces());

                                suggestions.clear();
                                String[] arr;
                                for (int j = 0; j < mediaArrayListLocationsTemp.size(); j++) {
                                    if (!TextUtils.isEmpty(mediaArrayListLocationsTemp.get(j))) {
                                        arr = mediaArrayListLocationsTemp.get(j).split(", ");
                                        Collections.addAll(suggestions, arr);
                                    }
                                }
                                Set<String> hs = new HashSet<>();
                                hs.addAll(suggestions);
                                suggestions.clear();
                                suggestions.addAll(hs);
                                suggestionAdapter.notifyDataSetChanged();

                                placeAdapter.notifyDataSetChanged();
                                if (filterPlaces.size() == 0) {
                                    tvError.setVisibility(View.VISIBLE);
                                } else {
                                    tvError.setVisibility(View.GONE);
                                }
                            });
                    } else {
                        fetchLocationCount = fetchLocationCount + 1;
                        fetchCity(mediaArrayList.get(0));
                    }
                }
            }
        }).start();
    }

    /**
     * Reverse-geocodes one coordinate pair with the platform Geocoder in the default locale,
     * asking for at most one match. It always returns a new LocationData. The address and city
     * stay unset when there is no match, and both stay unset when the geocoder throws, for example
     * when it has no backend or network.
     */
    private LocationData getLocationData(float latitude, float longitude) {
        LocationData locationData = new LocationData();
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList.size() > 0) {
                Log.e("#DEBUG","  getAddress:  "+new Gson().toJson(addressList.get(0).toString()));
            }
            if (addressList.size() != 0) {
                Log.e("#DEBUG","   getMaxAddressLineIndex:  "+addressList.get(0).getMaxAddressLineIndex());
                if (addressList.get(0).getMaxAddressLineIndex() >= 0) {
                    locationData.setAddress(addressList.get(0).getAddressLine(0));
                    Log.e("#DEBUG","   address:  "+addressList.get(0).getAddressLine(0));
                }
                // The locality, such as a town name, becomes the city; it may be null even when an
                // address line exists.
                locationData.setCity(addressList.get(0).getLocality());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationData;
    }

    @Override
    protected void updateViews() {

    }

    @Override
    protected void setListeners() {

        // Pull-to-refresh collapses the search field before reloading, so the reload starts
        // without an active query.
        srl.setOnRefreshListener(() -> {
            searchView.clearFocus();
            searchView.setIconified(true);
            fetchPlaces();
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke; returning false in both callbacks leaves
                // SearchView's own handling in place.
                placeAdapter.getFilter().filter(query);
                return false;
            }
        });

        AutoCompleteTextView autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        // Binds the suggestion dropdown to the suggestions list. The threshold of 1 opens it from
        // the first typed character, and the anchor makes it drop below the whole search view.
        suggestionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, suggestions);
        autoCompleteTextView.setThreshold(1);//will start working from first character
        autoCompleteTextView.setAdapter(suggestionAdapter);
        autoCompleteTextView.setDropDownAnchor(R.id.searchView);
        autoCompleteTextView.setOnItemClickListener((parent, view1, position, id) -> {

            // Picking a suggestion puts it in the field, places the caret at the end and filters
            // the places by that exact text.
            String item = suggestionAdapter.getItem(position);
            autoCompleteTextView.setText(item);
            autoCompleteTextView.setSelection(suggestionAdapter.getItem(position).length());
            placeAdapter.getFilter().filter(suggestionAdapter.getItem(position));

            try {
                // Toggles the soft keyboard after the pick; any failure, such as a detached
                // activity, is only printed.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });


    }

    @Override
    protected void initViews(View view) {
        // The action bar title is set only when the host is HomeActivity and has an action bar.
        if (getActivity() instanceof HomeActivity && ((HomeActivity) getActivity()).getSupportActionBar() != null)
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Locations");

        // Horizontal, non-cancelable progress dialog used by sort and fetchCity, so the user waits
        // until a geocoding pass ends.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Getting location data...");
        progressDialog.setCancelable(false);
        searchView = view.findViewById(R.id.searchView);
        srl = view.findViewById(R.id.srl);
        rvAlbums = view.findViewById(R.id.rvAlbums);
        tvError = view.findViewById(R.id.tvError);
        placeAdapter = new PlaceAdapter();
        rvAlbums.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvAlbums.setAdapter(placeAdapter);
        AutoCompleteTextView searchtext = searchView.findViewById(R.id.search_src_text);
        searchtext.setHintTextColor(getResources().getColor(R.color.black_1000));
        searchtext.setTextColor(getResources().getColor(R.color.black_1000));
        // Tapping the text field or the search view expands it.
        searchtext.setOnClickListener(view1 -> searchView.setIconified(false));
        searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.trans));
        searchView.setOnClickListener(view1 -> searchView.setIconified(false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HIDE_MEDIA && resultCode == Activity.RESULT_OK)
            fetchPlaces();
    }

    /**
     * Feeds the grid from filterPlaces, one cell per place showing its name, media count and a
     * thumbnail. The filter it hands out swaps filterPlaces for a matching subset.
     */
    private class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceHolder> implements Filterable {

        @NonNull
        @Override
        public PlaceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlaceHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_location, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlaceHolder holder, int position) {
            holder.tvName.setText(filterPlaces.get(position).getName());
            holder.tvCount.setText(filterPlaces.get(position).getCount() + " Media");
            Media media = filterPlaces.get(position).getMedia();
            // The media signature keys Glide's cache, so a changed item reloads rather than
            // showing a cached image. Grey shows while loading and red on failure.
            RequestOptions requestOptions = new RequestOptions()
                    .signature(media.getSignature())
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .placeholder(R.color.grey_300)
                    .error(R.color.red_700)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(holder.ivImage.getContext())
                    .load(media.getPath())
                    .apply(requestOptions)
                    .into(holder.ivImage);
        }

        @Override
        public int getItemCount() {
            return filterPlaces.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. performFiltering runs on the Filter's worker
            // thread and publishResults on the UI thread, as Android's Filter does.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // The raw query is saved for sort before it is lowercased for matching.
                    String charString = charSequence.toString();
                    queryText = charString;

                    charSequence = charSequence.toString().toLowerCase();
                    FilterResults filterResults = new FilterResults();
                    // An empty query shows a copy of every place, so later edits to the shown list
                    // do not touch places.
                    if (charString.isEmpty()) {
                        filterResults.values = new ArrayList<>(places);
                    } else {
                        ArrayList<Place> mediaPlaces = new ArrayList<>();
                        for (Place mediaPlace : places) {
                            String address = mediaPlace.getAddress().toLowerCase();

                            // Case-insensitive substring match on the place's address only, so
                            // "spring" matches the address "Main St, Springfield" whatever the
                            // place name is.
                            if (address.contains(charSequence)) {
                                mediaPlaces.add(mediaPlace);
                            }
                        }
                        // Leaves places untouched, so the next query still searches the full set.
                        // The shown list takes the result in publishResults, on the UI thread.
                        filterResults.values = mediaPlaces;
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces the list reference the adapter reads, rather than copying into the
                    // old list.
                    filterPlaces = (ArrayList<Place>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        class PlaceHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvCount;
            ImageView ivImage;
            View viewSelected;

            PlaceHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvCount = itemView.findViewById(R.id.tvCount);
                ivImage = itemView.findViewById(R.id.ivImage);
                viewSelected = itemView.findViewById(R.id.viewSelected);

                // The selection overlay is always hidden in this grid.
                viewSelected.setVisibility(View.GONE);
                itemView.setOnClickListener(view -> {
                    // Taps are ignored while media is still streaming in. NO_POSITION covers a
                    // holder whose item is being removed or rebound.
                    if (!isRefreshing) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Opens the place's media in TransferActivity with the place
                            // serialized to JSON by Gson and its name as the title. The result
                            // comes back to onActivityResult under REQUEST_HIDE_MEDIA.
                            startActivityForResult(new Intent(getActivity(), TransferActivity.class)
                                    .putExtra("type", "media")
                                    .putExtra("isAlbum", false)
                                    .putExtra("isPlaceImages", true)
                                    .putExtra("place", new Gson().toJson(filterPlaces.get(position)))
                                    .putExtra("title", filterPlaces.get(position).getName()), REQUEST_HIDE_MEDIA);
                        }
                    }
                });
            }
        }
    }
}
