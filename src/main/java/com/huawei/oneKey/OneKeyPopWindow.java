/*
 * Shows diagnosis records in a popup centered on an anchor view and opens a detail dialog when a
 * row is tapped. Records come as snapshots from the shared OneKeyUtils instance; when it reports a
 * new record, onLogChanged posts UPDATA_LIST to a Handler, which reloads the snapshot, refreshes
 * the adapter and shows the popup. The type value picks Chinese or English text from each record.
 * Callers use start to begin polling, stop to detach, and close to end polling and dismiss; close
 * clears the shared list only after stop.
 */
package com.huawei.oneKey;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.dmpbase.DmpLog;

import java.util.List;

@SuppressWarnings("deprecation")
public class OneKeyPopWindow extends PopupWindow implements AdapterView.OnItemClickListener,
        OneKeyUtils.OnLogChangeListener {

    private static final String TAG = "Haplayer_OneKeyPopWindow";

    private Context context;

    private ListView listView;

    private View anchorView;

    /**
     * Set only by stop; close reads it to decide whether to clear the shared record list.
     */
    private boolean stopped = false;

    private OneKeyUtils utils;

    private final static int UPDATA_LIST = 0;

    private static final int CHINA = 0;

    private static final int ENGLISH = 1;

    /**
     * CHINA (0) or ENGLISH (1) selects which text fields are shown; any other value leaves row and
     * dialog text empty.
     */
    private int type = -1;

    private List<DiagnoseModel> diagnoseModels;

    public OneKeyPopWindow(Context context, View view, ClientBinder client, int id, int type) {
        // The popup is two thirds of the anchor's size using integer division: a 900x600 view
        // gives 900-300=600 by 600-200=400. The ListView created here is read back as the content
        // view below.
        super(new ListView(context), view.getWidth() - (view.getWidth() / 3), view.getHeight() - (view.getHeight() / 3));
        DmpLog.i(TAG, "OneKeyPopWindow");
        this.type = type;
        listView = (ListView) super.getContentView();
        this.context = context;
        this.anchorView = view;

        // The Handler must exist before this instance is registered as listener, because
        // onLogChanged posts to it and a record could arrive right after registration. The
        // no-argument Handler binds to this thread's Looper, so the constructor needs a thread
        // that has one.
        initHandler();
        setItemClickListener();

        // The singleton is shared, so the client and id passed here replace the ones its polling
        // thread reads.
        utils = OneKeyUtils.getInstance(this.context, client, id);
        utils.setOnLogChangeListener(this);

        setupWindow();
    }

    public boolean isSupportedLanguage() {
        return type == CHINA || type == ENGLISH;
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(this);
    }

    private void setupWindow() {
        setOutsideTouchable(false);
        // 设置popup动画效果
        setAnimationStyle(android.R.style.Animation_Dialog);

        // The window is not showing yet, so the touchable and non-focusable settings take effect
        // at the first showAtLocation.
        update();
        setTouchable(true);
        setFocusable(false);
    }

    private void setAdapterData() {
        DmpLog.i(TAG, "setAdapter()1");
        diagnoseModels = utils.getDiagnoseList();
        listView.setAdapter(adapter);
        DmpLog.i(TAG, "setAdapter()2");
    }

    private void showPopWindow() {
        DmpLog.i(TAG, "show");
        if (anchorView != null) {
            showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        } else {
            DmpLog.e(TAG, "show() view is null");
        }
    }

    /**
     * listView item click event
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDetailDialog(position);
    }

    /**
     * Reads diagnoseModels, which the handler swaps for a fresh copy before each
     * notifyDataSetChanged, so the list behind the adapter never changes between refreshes.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return diagnoseModels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the record; the record is looked up in
            // diagnoseModels by position, as showDetailDialog does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            DiagnoseModel diagnoseModel = diagnoseModels.get(position);

            String displayText = null;

            switch (type) {
                case CHINA:
                    // Null or empty text shows the placeholder no detail info.
                    displayText = TextUtils.isEmpty(diagnoseModel.description) ? "no detail info"
                            : diagnoseModel.description;
                    break;
                case ENGLISH:
                    displayText = TextUtils.isEmpty(diagnoseModel.descriptionEnglish) ? "no detail info"
                            : diagnoseModel.descriptionEnglish;
                    break;
                default:
                    break;
            }
            textView.setText(displayText);

            // level: 0 other, 1 info, 2 warn, 3 error
            switch (diagnoseModel.level) {
                case 0:
                    textView.setTextColor(Color.BLUE);
                    break;
                case 1:
                    textView.setTextColor(Color.GREEN);
                    break;
                case 2:
                    textView.setTextColor(Color.RED);
                    break;
                case 3:
                    textView.setTextColor(Color.MAGENTA);
                    break;
                default:
                    break;
            }
            // set item scroll bg
            view.setBackgroundColor(Color.WHITE);
            // set item scroll transparent
            view.setAlpha(0.6f);
            return view;
        }

    };

    /**
     * Starts polling and attaches the adapter. The popup is first shown by the UPDATA_LIST message
     * posted 100 ms later.
     */
    public void start() {
        DmpLog.i(TAG, "start");
        utils.startPolling();
        diagnoseModels = utils.getDiagnoseList();
        setAdapterData();
        handler.sendEmptyMessageDelayed(UPDATA_LIST, 100);
    }

    private Handler handler;

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATA_LIST:
                        // Each message takes a new snapshot; a null list skips the refresh and
                        // leaves the popup as it was.
                        diagnoseModels = utils.getDiagnoseList();
                        if (diagnoseModels != null) {
                            DmpLog.d(TAG, "present list size is :" + diagnoseModels.size());
                            updateView();
                        }
                        break;

                    default:
                        break;
                }

            };
        };
    }

    public void updateView() {
        DmpLog.i(TAG, "updataView()");
        adapter.notifyDataSetChanged();
        listView.requestLayout();
        // Runs on every UPDATA_LIST message, so each refresh also calls showAtLocation again.
        showPopWindow();
    }

    /**
     * Unregisters and drops pending refreshes (UPDATA_LIST). Polling keeps running until
     * close().
     */
    public void stop() {
        stopped = true;
        utils.setOnLogChangeListener(null);
        handler.removeMessages(UPDATA_LIST);
    }

    public void close() {
        utils.stopPolling();
        utils.setOnLogChangeListener(null);
        handler.removeMessages(UPDATA_LIST);
        // Without an earlier stop the shared singleton keeps its records, so the next popup shows
        // them again.
        if (stopped) {
            utils.clearList();
        }
        dismiss();
    }

    private View createItemView(int position) {
        if (context == null) {
            return null;
        }
        // Builds title, solution and raw log text as three stacked views; title and solution
        // follow type like the list rows do.
        DiagnoseModel diagnoseModel = diagnoseModels.get(position);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setAlpha(0.7f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        TextView title = new TextView(context);
        TextView solution = new TextView(context);
        TextView logInfo = new TextView(context);

        switch (type) {
            case CHINA:
                title.setText(diagnoseModel.description);
                solution.setText(diagnoseModel.solution);
                break;
            case ENGLISH:
                title.setText(diagnoseModel.descriptionEnglish);
                solution.setText(diagnoseModel.solutionEnglish);
                break;
            default:
                break;
        }
        logInfo.setText(diagnoseModel.logInfo);

        title.setLayoutParams(params);
        solution.setLayoutParams(params);
        logInfo.setLayoutParams(params);

        title.setTextColor(Color.MAGENTA);
        solution.setTextColor(Color.MAGENTA);
        logInfo.setTextColor(Color.MAGENTA);

        title.setTextSize(15);
        solution.setTextSize(15);
        logInfo.setTextSize(15);

        layout.addView(title);
        layout.addView(solution);
        layout.addView(logInfo);
        return layout;
    }

    private void showDetailDialog(int position) {
        View view = createItemView(position);
        if (view == null) {
            DmpLog.i(TAG, "showDialogInfo() create view failed");
        } else {
            // A null view only occurs when context is null, in which case no dialog is shown.
            new AlertDialog.Builder(context).setView(view).show();
        }
    }

    @Override
    public void onLogChanged() {
        // Called on the OneKeyUtils parse thread; posting moves the refresh onto the Handler's
        // thread, one message per new record.
        handler.sendEmptyMessage(UPDATA_LIST);
    }

}
