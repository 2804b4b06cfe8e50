package jp.obtenor.app.cocoppa_pot.select;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.ConnectionHelper;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.dialog.install.InstallDialog;
import jp.obtenor.app.cocoppa_pot.dialog.makeup.ItemDialog;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

/**
 * Lists the launcher activities, narrowed by the typed title. A tapped row is added to the board
 * either with an image chosen in MakeupActivity or with its default icon.
 */
public class ApplicationListActivity extends ActionBarActivity implements OnClickListenerForAppList,
        AdapterView.OnItemClickListener, ItemDialog.ItemSelectionListener {

    private ItemListApplicationAdapter adapter;

    /**
     * The row whose menu is open; set on each tap and read by onClickItem.
     */
    private ItemApplicationList selectedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Shows the action bar's up button only when started with "back"=true.
            if (bundle.getBoolean("back", false)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        setContentView(R.layout.activity_application_list);

        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<ItemApplicationList> items = new ArrayList<ItemApplicationList>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            items.add(new ItemApplicationList(this, info.loadLabel(pm).toString(),
                    info.activityInfo.packageName, info.activityInfo.name, info.loadIcon(pm)));
        }

        // The adapter's filter copies the list the first time it is asked for, so the list is
        // complete before the adapter is built.
        adapter = new ItemListApplicationAdapter(this, 0, items);
        ListView listView = findViewById(R.id.application_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        EditText filterEdit = findViewById(R.id.application_filter);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onClickListenerForIcon(view);
    }

    /**
     * Offers the partner-app image (position 0) or the default icon (position 1) for the row's
     * entry, which the adapter keeps under the tag key R.string.view_info.
     */
    @Override
    public void onClickListenerForIcon(final View v) {
        selectedItem = (ItemApplicationList) v.getTag(R.string.view_info);

        Drawable iconDrawable = null;
        try {
            iconDrawable = getPackageManager().getApplicationIcon(ResourceUtils.getString(this, CarrierResIds.primaryResId));
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to the bundled icon when the partner app is not installed.
        if (iconDrawable == null) {
            iconDrawable = getResources().getDrawable(R.drawable.icon_cocoppa);
        }

        ItemDialog.DialogItem items[] = new ItemDialog.DialogItem[]{
                new ItemDialog.DialogItem(getResources().getString(R.string.dialog_icon), iconDrawable),
                new ItemDialog.DialogItem(getResources().getString(R.string.dialog_default), new BitmapDrawable(getResources(), selectedItem.mIcon))
        };
        ItemDialog.show(this, this, items, ResourceUtils.getString(this, R.string.makeup_dialog_title_icon));
    }

    @Override
    public void onClickItem(int position) {
        switch (position) {
        case 0: {
            // Same checks as the settings' makeup menus: the network first, then the partner app.
            if (ConnectionHelper.isNetworkAvailable(getApplicationContext())) {
                if (PackageHelper.isCocoppaInstalled(getApplication())) {
                    Intent intent = new Intent(this, MakeupActivity.class);
                    intent.putExtra("mode", "icon");
                    intent.putExtra("target", "icon");
                    intent.putExtra("PackageName", selectedItem.mPackageName);
                    intent.putExtra("ClassName", selectedItem.mClassName);
                    intent.putExtra("Title", selectedItem.mTitle);
                    startActivity(intent);
                } else {
                    String action = ResourceUtils.getString(this, R.string.action_install_cocoppa);
                    String label = ResourceUtils.getString(this, R.string.label_install_cocoppa_makeup);
                    InstallDialog.newInstance(action, label).show(getSupportFragmentManager(), "install");
                }
            } else {
                ConnectionHelper.showNetworkErrorDialog(getSupportFragmentManager());
            }
            break;
        }
        case 1: {
            // A null image gives the default icon; the title is the analytics label.
            IconDataManager.addShortcutPage(selectedItem.mTitle, selectedItem.mPackageName,
                    selectedItem.mClassName, null, getApplication(), selectedItem.mTitle, this);
            break;
        }
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Actionバーの処理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
