/*
 * Builds a settings screen that reads and writes the game's SAMP settings.ini file with ini4j. The
 * file sits in external storage under Android/data/<UnzipConfig.game_app_name>/files/SAMP.
 * onCreateView inflates the layout and wires the buttons. It then loads the saved fps limit and
 * client name from the ini file, and a graphics level from the "graphics" SharedPreferences, to
 * highlight the matching buttons and fill the nickname field. The 30 and 90 fps buttons and every
 * nickname edit open the ini file again and store the new value at once, so the save button only
 * swaps in HomeFragment.
 */
package ru.gardaro.brilliantlauncher.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.work.WorkRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalmeza.cr.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import org.ini4j.Wini;

import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;
import ru.gardaro.brilliantlauncher.other.IsCheckCache;

public class SettingsFragment extends Fragment {

    /**
     * Kept as a field so the click handlers can drive its transitions after onCreateView has
     * returned.
     */
    MotionLayout motionLayout = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private WorkRequest uploadWorkRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the returned root is attached by the fragment
        // machinery, not here.
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        // One_fps shows a dialog and writes nothing, two_fps writes 30 and three_fps writes 90,
        // while the loader still highlights one_fps when the file holds 60.
        Button one_fps = root.findViewById(R.id.buttons);
        Button two_fps = root.findViewById(R.id.buttond);
        Button three_fps = root.findViewById(R.id.buttonf);

        Button low_graph = root.findViewById(R.id.buttonstts);
        Button mid_graph = root.findViewById(R.id.buttondts);
        Button high_graph = root.findViewById(R.id.buttonfts);

        // Button_check_cache and check_cache_slide_two look up the same id, button3ts, so both
        // names refer to one view.
        Button button_check_cache = root.findViewById(R.id.button3ts);

        Button on_graph = root.findViewById(R.id.buttonstys);
        Button off_graph = root.findViewById(R.id.buttonstus);

        Button menu_click = root.findViewById(R.id.imageButtonsq);
        Button ok_bt_slide_two = root.findViewById(R.id.button4tst);
        Button dop_bt_slide_one = root.findViewById(R.id.button3);
        Button check_cache_slide_two = root.findViewById(R.id.button3ts);

        Button save_settings = root.findViewById(R.id.button4);

        FrameLayout layout = root.findViewById(R.id.load_fragment);


        EditText nickname = root.findViewById(R.id.editTextTextPersonName);

        motionLayout = root.findViewById(R.id.motionLayout);

        // The host is cast to MainActivity, so a click throws ClassCastException if the fragment
        // sits in any other activity.
        menu_click.setOnClickListener(view -> {
            MainActivity ma = (MainActivity)getActivity();
            ma.LeftSwipeMain();
        });
        // Both slide buttons move the MotionLayout to the pass state; the log lines only print the
        // layout reference.
        ok_bt_slide_two.setOnClickListener(view -> {
            motionLayout.transitionToState(R.id.pass);
            Log.i("redcat","MC 1: " + motionLayout);
        });
        dop_bt_slide_one.setOnClickListener(view -> {
            motionLayout.transitionToState(R.id.pass);
            Log.i("redcat","MC 2: " + motionLayout);
        });
        check_cache_slide_two.setOnClickListener(view -> {
            new IsCheckCache().IsGameCheck(getActivity(), false,null,null);
        });

        // The flag only picks the toast: when false, the user is told the game is not installed
        // and changes will not be saved; otherwise, that the nickname saves automatically. None of
        // the handlers below check this flag.
        if (UnzipConfig.IsGame == false) {
            Toasty.error(getContext(), "Игра не установлена, изменение настроек не будет сохранено", Toast.LENGTH_LONG).show();
        } else {
            Toasty.warning(getContext(), "Никнейм сохраняется автоматически", Toast.LENGTH_LONG).show();
        }

        // Placeholder handler: a non-cancelable dialog whose only button dismisses it. The same
        // dialog is repeated for the three graphics buttons and for on/off.
        one_fps.setOnClickListener(view -> {
            new MaterialDialog.Builder(getContext())
                    .title("В разработке")
                    .content("Данная функция в разработке")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Закрываем диалог
                        dialog.dismiss();
                    })
                    .show();
        });
        // Selection is shown by restyling all three buttons: the chosen one gets white text and
        // the button_fps_selected drawable, the others blue text on the dark background color.
        two_fps.setOnClickListener(view -> {
            one_fps.setTextColor(Color.parseColor("#30ACFF"));
            two_fps.setTextColor(Color.parseColor("#FFFFFF"));
            three_fps.setTextColor(Color.parseColor("#30ACFF"));

            one_fps.setBackgroundColor(Color.parseColor("#060D13"));
            two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
            three_fps.setBackgroundColor(Color.parseColor("#060D13"));
            // The highlight is changed before the write, so if opening or storing the file fails,
            // the button still looks selected although only a stack trace records the failure.
            try {
                Wini w1 = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/"+ UnzipConfig.game_app_name +"/files/SAMP/settings.ini"));
                // Writes fps=30 into the [gui] section; the loader maps 30 back to two_fps, so the
                // choice survives reopening the screen.
                w1.put("gui", "fps", 30);
                w1.store();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        three_fps.setOnClickListener(view -> {
            one_fps.setTextColor(Color.parseColor("#30ACFF"));
            two_fps.setTextColor(Color.parseColor("#30ACFF"));
            three_fps.setTextColor(Color.parseColor("#FFFFFF"));

            one_fps.setBackgroundColor(Color.parseColor("#060D13"));
            two_fps.setBackgroundColor(Color.parseColor("#060D13"));
            three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
            try {
                Wini w1 = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/"+ UnzipConfig.game_app_name +"/files/SAMP/settings.ini"));
                // Writes fps=90 into [gui]; on the next load, 90 selects three_fps.
                w1.put("gui", "fps", 90);
                w1.store();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        // The graphics buttons write nothing; their highlight is loaded only from
        // SharedPreferences further down.
        low_graph.setOnClickListener(view -> {
            new MaterialDialog.Builder(getContext())
                    .title("В разработке")
                    .content("Данная функция в разработке")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Закрываем диалог
                        dialog.dismiss();
                    })
                    .show();
        });
        mid_graph.setOnClickListener(view -> {
            new MaterialDialog.Builder(getContext())
                    .title("В разработке")
                    .content("Данная функция в разработке")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Закрываем диалог
                        dialog.dismiss();
                    })
                    .show();
        });
        high_graph.setOnClickListener(view -> {
            new MaterialDialog.Builder(getContext())
                    .title("В разработке")
                    .content("Данная функция в разработке")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Закрываем диалог
                        dialog.dismiss();
                    })
                    .show();
        });

        on_graph.setOnClickListener(view -> {
            new MaterialDialog.Builder(getContext())
                    .title("В разработке")
                    .content("Данная функция в разработке")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Закрываем диалог
                        dialog.dismiss();
                    })
                    .show();
        });

        off_graph.setOnClickListener(view -> {
            new MaterialDialog.Builder(getContext())
                    .title("В разработке")
                    .content("Данная функция в разработке")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Закрываем диалог
                        dialog.dismiss();
                    })
                    .show();
        });




        // Every setting is already stored when it is clicked or typed, so this only replaces the
        // fragment in fragment_place with a new HomeFragment, without adding to the back stack.
        save_settings.setOnClickListener(view -> {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, new HomeFragment())
                    .commit();
        });

        // Because this is the same view as check_cache_slide_two, this listener replaces the one
        // set earlier; the call is identical, so the behaviour does not change.
        button_check_cache.setOnClickListener(view -> {
            new IsCheckCache().IsGameCheck(getActivity(), false, null, null);
        });

        // One try covers the whole load: if opening the file or reading a key throws, every later
        // step in the block is skipped and the layout defaults stay. Those steps are the fps
        // highlight, the nickname fill, the store and the graphics highlight.
        try {
            Wini w = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/"+ UnzipConfig.game_app_name + "/files/SAMP/settings.ini"));
            // Read as an int, so a stored 30 gives fps_limit_save 30 and highlights two_fps.
            int fps_limit_save = w.get("gui", "fps", int.class);
            // Read from [client] name, the same key the TextWatcher writes.
            String nickname_ini = w.get("client", "name", String.class);

            // A saved 60 highlights one_fps, 30 highlights two_fps and 90 highlights three_fps,
            // the button that writes it. Any other value leaves all three buttons as the layout
            // draws them.
            if (fps_limit_save == 60) {
                one_fps.setTextColor(Color.parseColor("#FFFFFF"));
                two_fps.setTextColor(Color.parseColor("#30ACFF"));
                three_fps.setTextColor(Color.parseColor("#30ACFF"));

                one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
                two_fps.setBackgroundColor(Color.parseColor("#060D13"));
                three_fps.setBackgroundColor(Color.parseColor("#060D13"));
            }
            else if (fps_limit_save == 30) {
                one_fps.setTextColor(Color.parseColor("#30ACFF"));
                two_fps.setTextColor(Color.parseColor("#FFFFFF"));
                three_fps.setTextColor(Color.parseColor("#30ACFF"));

                one_fps.setBackgroundColor(Color.parseColor("#060D13"));
                two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
                three_fps.setBackgroundColor(Color.parseColor("#060D13"));
            }
            else if (fps_limit_save == 90) {
                one_fps.setTextColor(Color.parseColor("#30ACFF"));
                two_fps.setTextColor(Color.parseColor("#30ACFF"));
                three_fps.setTextColor(Color.parseColor("#FFFFFF"));

                one_fps.setBackgroundColor(Color.parseColor("#060D13"));
                two_fps.setBackgroundColor(Color.parseColor("#060D13"));
                three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
            }

            // Set before the TextWatcher is attached below, so filling in the loaded name does not
            // trigger a write back to the file.
            nickname.setText(nickname_ini);
            // Stores the file just read, with no values changed by the shown code, so opening the
            // screen rewrites settings.ini in ini4j's format.
            w.store();

            // The graphics level comes from the private preferences file "graphics" under key
            // "graphics", not from the ini file. Values 1, 2 and 3 select low, mid and high. A
            // missing key or any other value leaves the buttons as the layout draws them, and
            // nothing in this fragment writes that key.
            SharedPreferences mGraphics = getActivity().getSharedPreferences("graphics",Activity.MODE_PRIVATE);
            if(mGraphics.contains("graphics")) {
                int i = mGraphics.getInt("graphics", 0);
                switch (i) {
                    case 1:
                        low_graph.setTextColor(Color.parseColor("#FFFFFF"));
                        mid_graph.setTextColor(Color.parseColor("#30ACFF"));
                        high_graph.setTextColor(Color.parseColor("#30ACFF"));

                        low_graph.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
                        mid_graph.setBackgroundColor(Color.parseColor("#060D13"));
                        high_graph.setBackgroundColor(Color.parseColor("#060D13"));
                        break;
                    case 2:
                        low_graph.setTextColor(Color.parseColor("#30ACFF"));
                        mid_graph.setTextColor(Color.parseColor("#FFFFFF"));
                        high_graph.setTextColor(Color.parseColor("#30ACFF"));

                        low_graph.setBackgroundColor(Color.parseColor("#060D13"));
                        mid_graph.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
                        high_graph.setBackgroundColor(Color.parseColor("#060D13"));
                        break;
                    case 3:
                        low_graph.setTextColor(Color.parseColor("#30ACFF"));
                        mid_graph.setTextColor(Color.parseColor("#30ACFF"));
                        high_graph.setTextColor(Color.parseColor("#FFFFFF"));

                        low_graph.setBackgroundColor(Color.parseColor("#060D13"));
                        mid_graph.setBackgroundColor(Color.parseColor("#060D13"));
                        high_graph.setBackground(getActivity().getResources().getDrawable(R.drawable.button_fps_selected));
                        break;
                }
            }

        } catch (Exception e) {
            // Only prints the trace, so a missing or unreadable file leaves the screen usable with
            // default styling and an empty nickname field.
            e.printStackTrace();
        }
        // Saves the nickname on every edit instead of on the save button.
        nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change reopens and stores the whole file, so typing a six-letter name
                // writes the file six times. Errors are only printed, and the text stays in the
                // field either way.
                try {
                    Wini ws = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/"+ UnzipConfig.game_app_name +"/files/SAMP/settings.ini"));
                    // Stored under [client] name, which the loader reads back into the field next
                    // time.
                    ws.put("client", "name",  nickname.getText());
                    ws.store();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return root;
    }

    /**
     * Deletes a file or a whole directory tree depth-first, and returns at once if the path does
     * not exist.
     */
    public void delete(File file) {

        if(!file.exists()){
            return;
        }

        // Children are removed first because File.delete does not remove a directory that still
        // has contents.
        if(file.isDirectory()){
            //recursively delete the directory contents, then the directory itself
            for (File child : file.listFiles()) {
                delete(child);
            }
            // The boolean results of delete are not checked, so a child that cannot be removed
            // leaves its parent directory in place without any report.
            file.delete();
        }else{
            //if file, then delete it
            file.delete();
        }
    }

}
