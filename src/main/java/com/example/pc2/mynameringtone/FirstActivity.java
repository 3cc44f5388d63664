/*
 * Runs the main screen of a ringtone app: one RecyclerView shows either the saved ringtone files
 * or a language picker, and each ringtone row offers play, share, delete, rename, set-as-default
 * and set-for-contact actions. Ringtone names live in the static list ringtones, which initialize
 * fills from the FinalRingtone folder once storage permission is granted; every list action edits
 * that list and then calls refreshRingAdapter. The speech locale is the static lan, picked from
 * locales by the saved "lang" index. Ad JSON is cached in preferences and fetched again by
 * AdsOperation once the saved next-call date has passed. Tone changes go through SetTone, and
 * Const.selFile and Const.selTone carry the chosen file across permission and system-settings
 * round trips.
 */
package com.example.pc2.mynameringtone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the storage permission prompt. onActivityResult also reads code 1, but
     * there it means a picked-contact result.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Ringtone display names without extension, newest first after initialize. RingAdapter
     * positions index straight into this list, and it is public static so other screens can read
     * it.
     */
    public static ArrayList<String> ringtones = new ArrayList<>();
    /**
     * Set to true whenever the language list is shown.
     */
    public static boolean languageClicked;
    public static LinearLayout recycleRel;
    /**
     * Static reference to the live activity, assigned in findViews.
     */
    public static FirstActivity act;
    AdViewAdapter adViewAdapter;
    RecyclerView adsView;
    ImageView ringtoneList, languages;
    RelativeLayout back, shareLyt;
    RecyclerView recyclerView;
    // Both lists can open before the storage grant, so the adapters exist from the start.
    LanguageAdapter languageAdapter = new LanguageAdapter();
    RingAdapter ringAdapter = new RingAdapter();
    FloatingActionButton fabNew;
    TextToSpeech textToSpeech;
    String path;
    TextView headingMain, emptyTxt;
    Preference mPreference;
    InterstitialAd iad;
    AdView adView;
    RelativeLayout headerLayout;
    /**
     * -1 means no row is playing; both back paths reset it.
     */
    int playPosition = -1;
    /**
     * Result of the last duplicate-name scan in the rename dialog, kept between taps.
     */
    boolean sameName = false;
    /**
     * Writes and parses nextCallDate, so the saved string and the parser must keep this exact
     * pattern.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    /**
     * This array and lang below are parallel: index i in one must describe index i in the other.
     * The saved "lang" preference, the tick in LanguageAdapter and the lookup in onCreate all
     * rely on that order, so reorder or extend both arrays together.
     */
    Locale[] locales = new Locale[] {Locale.UK, Locale.JAPAN, Locale.CANADA, Locale.CHINESE, Locale.FRANCE, Locale.GERMANY, Locale.ITALY};
    /**
     * Locale handed to the speech engine. onCreate sets it from the saved index and a language row
     * tap updates it.
     */
    public static Locale lan;

    String[] lang = new String[] {"English", "Japanese", "Canada", "Chinese", "French", "German", "Italian"};

    /**
     * Needs storage permission and findViews first. It builds the speech engine, attaches the
     * language adapter and loads ringtone names from disk.
     */
    private void initialize() {
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Within this class setLanguage is called only here, so the engine gets lan as it
                // stands when initialization finishes.
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(lan);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The language adapter is attached now, but recycleRel stays hidden until a header button
        // opens a list.
        recyclerView.setAdapter(languageAdapter);

        try {
            // Clearing first keeps a second call, such as one after a later grant, from adding
            // duplicate names.
            ringtones.clear();
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone";
            // listFiles returns null when the folder is missing; Arrays.sort then throws
            // NullPointerException, which the catch below swallows, leaving ringtones empty.
            File list[] = new File(path).listFiles();
            // Newest ringtones first
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File file, File t1) {
                    // A larger lastModified returns -1 and sorts first. For files stamped 2000 and
                    // 1000, the 2000 file comes first.
                    if(file.lastModified() > t1.lastModified())
                        return -1;
                    else if(file.lastModified() < t1.lastModified())
                        return 1;
                    else
                        return 0;
                }
            });
            for (File f : list) {
                // The extension is dropped here, and delete, rename, share and set all rebuild the
                // file name by appending ".mp3".
                ringtones.add(Const.removeExtension(f.getName()));
            }
        } catch (NullPointerException e) {

        }

        List<Locale> localeList = new ArrayList<Locale>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if(textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                localeList.add(locale);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the first layout pass already has no
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_first);

        // The interstitial loads now and is shown later, after the ringtone list opens or after a
        // return from MainActivity with code 12.
        iad = new InterstitialAd(this, getResources().getString(R.string.full));
        iad.loadAd();

        adView = new AdView(this, getResources().getString(R.string.first_bn), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
        adView.loadAd();

        mPreference = new Preference(FirstActivity.this);

        adsView =  findViewById(R.id.recycler_view);
        adsView.setLayoutManager(new GridLayoutManager(FirstActivity.this, 3));
        JSONObject json = null;
        try {
            // The cached ad JSON defaults to "{}". If parsing fails, json stays null and the
            // adapter gets null.
            json = new JSONObject(mPreference.getString("AdJson", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adViewAdapter = new AdViewAdapter(FirstActivity.this, json);
        adsView.setAdapter(adViewAdapter);

        // Fetches when either saved value is missing. With both present, it fetches only when the
        // current time is after nextCallDate, which AdsOperation sets three days after its last
        // success. A date that fails to parse means no fetch this time.
        if(mPreference.getString("AdJson") != null && mPreference.getString("nextCallDate") != null) {
            String date = mPreference.getString("nextCallDate");
            Date c = new Date();
            try {
                Date dateTime = sdf.parse(date);
                if (c.compareTo(dateTime) > 0) {
                    new FirstActivity.AdsOperation(getResources().getString(R.string.ads_json)).execute("");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            new FirstActivity.AdsOperation(getResources().getString(R.string.ads_json)).execute("");
        }

        // Must run before initialize, which uses recyclerView, and before any click can arrive.
        findViews();

        // The saved "lang" integer must be a valid index into locales, or this throws.
        lan = locales[mPreference.getInteger("lang")];

        // Without the grant, initialize runs later from onRequestPermissionsResult.
        if (checkPermission()) {
            initialize();
        } else {
            requestPermission();
        }
    }

    private void findViews() {
        ringtoneList = findViewById(R.id.ringtoneList);
        languages = findViewById(R.id.language);
        recycleRel = findViewById(R.id.recycleRel);
        recyclerView = findViewById(R.id.recyleToneList);
        headingMain = findViewById(R.id.headingMain);
        back = findViewById(R.id.back);
        shareLyt = findViewById(R.id.share);
        fabNew = findViewById(R.id.fabNew);
        emptyTxt = findViewById(R.id.emptyView);
        headerLayout = findViewById(R.id.headerLayout);

        act = this;

        ringtoneList.setOnClickListener(this);
        languages.setOnClickListener(this);
        back.setOnClickListener(this);
        shareLyt.setOnClickListener(this);
        fabNew.setOnClickListener(this);
        // The header stays hidden until one of the two lists is opened.
        headerLayout.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ringtoneList:

                headerLayout.setVisibility(View.VISIBLE);
                fabNew.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                headerLayout.setBackgroundResource(R.drawable.actionbar_gd);
                headingMain.setText(getResources().getString(R.string.ringtone_list));
                recycleRel.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(ringAdapter);
                // Redraws the rows and shows the empty-view text when no ringtone exists.
                refreshRingAdapter();

                // After half a second, the interstitial is shown only if it has finished loading;
                // otherwise nothing happens.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( FirstActivity.this.iad.isAdLoaded()){
                            FirstActivity.this.iad.show();
                        }
                    }
                }, 500);
                break;

            case R.id.language:

                headerLayout.setVisibility(View.VISIBLE);
                // The language list never needs the empty text, the new-ringtone button or share,
                // so they are hidden here.
                emptyTxt.setVisibility(View.GONE);
                fabNew.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                shareLyt.setVisibility(View.GONE);
                headingMain.setText(getString(R.string.language));
                headerLayout.setBackgroundResource(R.drawable.actionbar_gd);
                languageClicked = true;
                recycleRel.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(languageAdapter);
                languageAdapter.notifyDataSetChanged();
                break;

            case R.id.share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String msg = getResources().getString(R.string.menu_share_link);
                // The shared text is the store-link resource followed by the app id.
                msg = msg + "com.example.mynamering";
                share.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(share, "Share link using"));
                break;

            case R.id.fabNew:
                // The ad is reloaded before MainActivity opens, because the return with code 12
                // tries to show it.
                iad.loadAd();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivityForResult(intent, 12);
                break;

            case R.id.back:
                // Matches onBackPressed, except that with no list open this button finishes
                // directly and skips the rating prompt.
                playPosition = -1;

                if (recycleRel.getVisibility() == View.VISIBLE) {
                    recycleRel.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    shareLyt.setVisibility(View.VISIBLE);
                    headerLayout.setBackgroundColor(Color.TRANSPARENT);
                    headerLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        playPosition = -1;

        // The first back press closes an open list and restores the bare header. Only with no list
        // open does it go on to ratingDialog.
        if (recycleRel.getVisibility() == View.VISIBLE) {
            recycleRel.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            shareLyt.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(Color.TRANSPARENT);
            headerLayout.setVisibility(View.GONE);
        } else {
            ratingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // The speech engine exists only once initialize has run.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        // adView is created unconditionally in onCreate, so it needs no null check here.
        adView.destroy();
        super.onDestroy();
    }

    public boolean checkPermission() {
        // Only the write-external-storage grant is checked; initialize waits on this alone.
        int result = ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    public boolean checkContactPermission() {
        int result = ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.READ_CONTACTS);
        int result1 = ContextCompat.checkSelfPermission(FirstActivity.this, Manifest.permission.WRITE_CONTACTS);

        // Both contact permissions must be granted before a contact ringtone can be set.
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactPermission() {
        ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request code 1 is the storage permission from requestPermission and 2 is the contacts
        // pair from requestContactPermission. A denial asks again, unless the user chose not to be
        // asked again.
        switch (requestCode) {

            case REQUEST_CODE:

                if (grantResults.length > 0) {

                    boolean perStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (perStorage) {
                        initialize();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(FirstActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermission();
                    }
                }

                break;

            case 2:

                if (grantResults.length > 0) {

                    boolean perRead = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Index 0 is READ_CONTACTS and index 1 is WRITE_CONTACTS, matching the order
                    // in requestContactPermission.
                    boolean perWrite = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (perRead && perWrite) {
                        // Const.selFile and Const.selTone were stored by the contact row just
                        // before the prompt, so the granted request resumes with that same
                        // ringtone.
                        new SetTone(Const.selFile, Const.selTone, 100, FirstActivity.this).execute("");
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(FirstActivity.this, permissions[perRead ? 1 : 0])) {
                        requestContactPermission();
                    }
                }

                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 carries a contact URI. The contact's id and display name are read, and the
        // contact's CUSTOM_RINGTONE is set to Const.selUrl.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                try {
                    Uri uri = data.getData();

                    final String[] PROJECTION = new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                    };

                    Cursor contactCursor = getContentResolver().query(uri, PROJECTION, null, null, null);
                    // An empty or null cursor throws here, and the catch below shows the exception
                    // message.
                    contactCursor.moveToFirst();

                    int idIdx = contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    String contactId = contactCursor.getString(idIdx);
                    int nameIdx = contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                    String contactDisplayName = contactCursor.getString(nameIdx);

                    contactCursor.close();

                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Const.selUrl);
                    // The selection matches the single contact whose id was just read.
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = " + contactId, null);

                    Toast.makeText(FirstActivity.this, " " + Const.selTone + " " + getString(R.string.success_contact_ring) + " " + contactDisplayName, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(FirstActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 12) {

            // Code 12 is the return from MainActivity. refreshRingAdapter only redraws ringtones
            // as it stands and does not reread the folder.
            if (resultCode == RESULT_OK) {
                refreshRingAdapter();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( FirstActivity.this.iad.isAdLoaded()){
                            FirstActivity.this.iad.show();
                        }
                    }
                }, 800);
            }
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                refreshRingAdapter();
            }
        } else if (requestCode == 3) {

            // Code 3 is the return from the system write-settings screen. The default tone is set
            // only if that grant is now in place, using the names saved before leaving.
            if (Settings.System.canWrite(this)) {
                new SetTone(Const.selFile, Const.selTone, RingtoneManager.TYPE_RINGTONE, FirstActivity.this).execute("");
            }
        }
    }

    /**
     * Must follow every change to ringtones, because it both redraws the list and toggles the
     * empty-view text.
     */
    public void refreshRingAdapter() {
        ringAdapter.notifyDataSetChanged();

        if (ringtones.isEmpty()) {
            emptyTxt.setVisibility(View.VISIBLE);
        } else {
            emptyTxt.setVisibility(View.GONE);
        }
    }

    /**
     * From Android M on, changing system settings needs a separate user grant. Without it, a
     * dialog explains this, and OK saves the names in Const and opens the settings screen with
     * code 3. Older versions, and devices already granted, run SetTone at once.
     */
    public void setdefault(final String fName, final String dName, final int type, final Context _context, int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(_context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(_context.getString(R.string.sys_permission));
                builder.setMessage(_context.getString(R.string.permission_msg));
                builder.setPositiveButton(_context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Const.selFile = fName;
                        Const.selTone = dName;

                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + _context.getPackageName()));
                        startActivityForResult(intent, 3);
                    }
                });
                builder.setNegativeButton(_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                new SetTone(fName, dName, type, _context).execute("");
            }
        } else {
            new SetTone(fName, dName, type, _context).execute("");
        }
    }

    /**
     * Binds the ringtone names to rows, using the same row layout as LanguageAdapter with the play
     * and more controls shown.
     */
    private class RingAdapter extends RecyclerView.Adapter<RingAdapter.ItemRowHolder> {

        @Override
        public RingAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so the parent's layout parameters do not apply
            // to it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_item, null);
            return new RingAdapter.ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(RingAdapter.ItemRowHolder holder, final int position) {

            holder.tv.setText(ringtones.get(position));
            holder.playPause.setVisibility(View.VISIBLE);
            holder.ticked.setVisibility(View.GONE);
            holder.more.setVisibility(View.VISIBLE);

            // Alternate rows are tinted: positions 1, 3, 5 get the aqua shade and 0, 2, 4 stay
            // white.
            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }

            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the player at this row's position, and its return with code 15
                    // refreshes the list.
                    Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 15);
                }
            });

            holder.more.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Options dialog for one ringtone, showing its name and five actions that each
                    // close the dialog once started.
                    final Dialog dialog = new Dialog(FirstActivity.this);
                    dialog.setContentView(R.layout.custom);

                    TextView nameR = dialog.findViewById(R.id.ringtoneName);
                    nameR.setText(ringtones.get(position));
                    final RelativeLayout shareR = dialog.findViewById(R.id.shareRingtone);
                    final RelativeLayout deleteR = dialog.findViewById(R.id.deleteRingtone);
                    final RelativeLayout setR = dialog.findViewById(R.id.setRingtone);
                    final RelativeLayout contactR = dialog.findViewById(R.id.contactRingtone);
                    final RelativeLayout renameR = dialog.findViewById(R.id.renameRingtone);

                    shareR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The type argument picks the SetTone action. This row uses 101, the
                            // contact path uses 100 and the default path uses
                            // RingtoneManager.TYPE_RINGTONE.
                            new SetTone(ringtones.get(position) + ".mp3", ringtones.get(position), 101, FirstActivity.this).execute("");
                            dialog.dismiss();
                        }
                    });

                    deleteR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
                            builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                            builder.setMessage(getResources().getString(R.string.dlg_delete_msg));
                            builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Builds the same FinalRingtone path that initialize read,
                                    // from the name plus ".mp3". The file is deleted,
                                    // Const.deleteFile gets the audio mime type, and then the
                                    // entry is dropped from the list.
                                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone/" + ringtones.get(position) + ".mp3");
                                    file.delete();
                                    Const.deleteFile(FirstActivity.this, file, "audio/*");
                                    ringtones.remove(position);
                                    Toast.makeText(FirstActivity.this, getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                                    refreshRingAdapter();
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            AlertDialog dialog1 = builder.create();
                            dialog1.show();
                            // The options dialog closes at once, while the confirm dialog stays
                            // open on its own.
                            dialog.dismiss();
                        }
                    });

                    setR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // TYPE_RINGTONE tells SetTone to set the phone's default ringtone.
                            // setdefault may first detour through the write-settings grant.
                            setdefault(ringtones.get(position) + ".mp3", ringtones.get(position), RingtoneManager.TYPE_RINGTONE, FirstActivity.this, position-1);
                            dialog.dismiss();
                        }
                    });

                    contactR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The choice is stored in Const first, so the contact permission
                            // callback can resume with it.
                            Const.selFile = ringtones.get(position) + ".mp3";
                            Const.selTone = ringtones.get(position);
                            if (checkContactPermission()) {
                                new SetTone(Const.selFile, Const.selTone, 100, FirstActivity.this).execute("");
                            } else {
                                requestContactPermission();
                            }
                            dialog.dismiss();
                        }
                    });

                    renameR.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onClick(View v) {
                            final Dialog renameD = new Dialog(FirstActivity.this);
                            renameD.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            renameD.setContentView(R.layout.rename_d);

                            final EditText et = renameD.findViewById(R.id.editText);
                            Button okay = renameD.findViewById(R.id.okay);
                            Button cancel = renameD.findViewById(R.id.cancel);

                            et.setText(ringtones.get(position));

                            okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String rename = et.getText().toString();

                                    // Only an empty string or a single space is rejected here; any
                                    // other text goes on to the duplicate check.
                                    if (rename.equals("") || rename.equals(" ")) {
                                        et.setError(getResources().getString(R.string.error_filename));
                                        return;
                                    }

                                    // Every entry is compared, the current one included, so
                                    // keeping the old name reports that the file already exists.
                                    // For example, renaming "abc" to "abc" fails.
                                    for (int i = 0; i <= ringtones.size() - 1; i++) {
                                        if (Objects.equals(rename,ringtones.get(i))) {
                                            et.setError(getResources().getString(R.string.error_file_exist));
                                            sameName = true;
                                            break;
                                        } else {
                                            sameName = false;
                                        }
                                    }

                                    if (!sameName) {
                                        File from = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone/" + ringtones.get(position) + ".mp3");
                                        File to = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone/" + rename + ".mp3");
                                        // A name the file system refuses keeps the old file and entry.
                                        if (!from.renameTo(to)) {
                                            et.setError(getResources().getString(R.string.error_filename));
                                            return;
                                        }
                                        // The entry is replaced in place, so the list keeps its
                                        // order and the new name stays at the same position.
                                        ringtones.set(position, rename);
                                        refreshRingAdapter();
                                        renameD.dismiss();
                                    }
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renameD.dismiss();
                                }
                            });
                            renameD.show();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ringtones.size();
        }

        class ItemRowHolder extends RecyclerView.ViewHolder {

            RelativeLayout tvLay, playPause, more;
            TextView tv;
            ImageView ticked;

            ItemRowHolder(View itemView) {
                super(itemView);
                this.tvLay = itemView.findViewById(R.id.rel);
                this.playPause = itemView.findViewById(R.id.playPause);
                this.tv =  itemView.findViewById(R.id.pretv);
                this.ticked = itemView.findViewById(R.id.ticked);
                this.more = itemView.findViewById(R.id.more);
            }
        }
    }

    /**
     * Lists the language names from lang and ticks the one saved under "lang". A tap switches lan
     * and the saved index together.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ItemRowHolder> {

        @Override
        public LanguageAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);
            return new LanguageAdapter.ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(LanguageAdapter.ItemRowHolder holder, final int position) {

            holder.tv.setText(lang[position]);
            // Language rows reuse the ringtone row layout, so the play and more controls are
            // hidden.
            holder.playPause.setVisibility(View.GONE);
            holder.more.setVisibility(View.GONE);

            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The tick follows the saved preference rather than lan, and both agree after each
            // tap.
            if (mPreference.getInteger("lang") == position) {
                holder.ticked.setVisibility(View.VISIBLE);
            } else {
                holder.ticked.setVisibility(View.GONE);
            }

            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    lan = locales[position];
                    mPreference.setInteger("lang", position);
                    // Rebinds every row so the tick moves from the old language to the new one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from locales while the labels come from lang, which is why the two
            // arrays must stay the same length.
            return locales.length;
        }

        class ItemRowHolder extends RecyclerView.ViewHolder {

            RelativeLayout tvLay, playPause, more;
            TextView tv;
            ImageView ticked;

            ItemRowHolder(View itemView) {
                super(itemView);
                this.tvLay = itemView.findViewById(R.id.rel);
                this.playPause = itemView.findViewById(R.id.playPause);
                this.tv =  itemView.findViewById(R.id.pretv);
                this.ticked = itemView.findViewById(R.id.ticked);
                this.more = itemView.findViewById(R.id.more);
            }
        }
    }

    /**
     * Until a rating is recorded, each exit raises ratingCnt by one, and an exit that finds it at
     * 3 resets it and shows the prompt. Starting from 0, exits bring it to 1, 2 and 3, and the
     * fourth exit shows the dialog.
     */
    public void ratingDialog() {

        if (mPreference.getBoolean("ratingGiven") == false) {
            if (mPreference.getInteger("ratingCnt") == 3) {
                mPreference.setInteger("ratingCnt", 0);
                dialogBox();
            } else {
                mPreference.setInteger("ratingCnt", mPreference.getInteger("ratingCnt") + 1);
                finish();
            }
        } else {
            finish();
        }
    }

    public void dialogBox() {
        final Dialog rateD = new Dialog(FirstActivity.this);
        rateD.requestWindowFeature(Window.FEATURE_NO_TITLE);

        rateD.setContentView(R.layout.rate_d);

        Button okay = rateD.findViewById(R.id.okay);
        Button cancel = rateD.findViewById(R.id.cancel);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ratingGiven is saved only when a network is connected, so an offline OK leaves
                // the prompt due again.
                if (isNetworkAvailable()) {
                    mPreference.setBoolean("ratingGiven", true);
                }

                try {
                    // The market scheme opens a store app. If none can handle it, the web link
                    // from the share resource is used.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.mynamering")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + "com.example.mynamering")));
                }
                rateD.dismiss();

                // Both buttons finish the activity, because this dialog only appears on exit.
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateD.dismiss();
                finish();
            }
        });
        rateD.show();
    }

    /**
     * Posts the app id as a form body to the ad URL on a background thread and returns the
     * response text, or null on any failure. onPostExecute then caches it.
     */
    private class AdsOperation extends AsyncTask<String, Void, String> {

        String url = "";

        public AdsOperation(String url) {
            this.url = url;
        }

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            try {
                URL url1 = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // With setDoOutput true, HttpURLConnection sends the request as a POST.
                conn.setDoOutput(true);
                conn.setDoInput(true);

                JSONObject json = new JSONObject();
                json.put("appId", "com.example.mynamering");
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(json));

                writer.flush();
                writer.close();
                os.close();
                // Sends the request. For an error status, getInputStream below throws, and the
                // catch returns null.
                conn.getResponseCode();

                BufferedReader in=new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line="";

                if(in!=null){
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }

                    in.close();
                }
                return sb.toString();
            } catch (Exception e) {
                System.out.println("FirstActivity.AdsOperation.doInBackground()" + e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Only parseable JSON is applied. It refreshes the ad grid, replaces the cached AdJson and
         * schedules the next fetch three days ahead through Const.addDays.
         */
        protected void onPostExecute(String result) {
            // this is executed on the main thread after the process is over
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    adViewAdapter.refresh(json);

                    mPreference.setString("AdJson", result);
                    mPreference.setString("nextCallDate", sdf.format(Const.addDays(new Date(), 3)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network counts as available only if one is active and connected; with no active
        // network this returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Turns each JSON key and value into URL-encoded key=value pairs joined by "&". For example,
     * {"appId":"a b"} gives "appId=a+b", and an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The separator goes before every pair but the first, so the result never starts or
            // ends with "&".
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
}
