/*
 * Shows a themed AlertDialog listing DialogItem entries, each row drawn by ItemAdapter from the
 * item_dialog layout with its label and icon. Taps go through ItemClickListener and cancels
 * through ItemCancelListener to a single ItemSelectionListener. onClickItem receives the row's
 * index in the items array. Exceptions from showing the dialog are caught and dropped, so in that
 * case the listener gets no callback.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa_pot.R;

public class ItemDialog {
    
    /**
     * ポップアップダイアログに表示するアイテム
     */
    public static class DialogItem {
        /** 表示文字列 */
        public final String label;
        
        /** 表示アイコン */
        public final Drawable icon;
        
        /**
         * コンストラクタ
         * @param label 表示文字列
         * @param icon  表示アイコン
         */
        public DialogItem(String label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }

        /**
         * 表示文字列を返す。
         */
        @Override
        public String toString() {
            // ArrayAdapter's own binding uses toString; ItemAdapter's getView sets the label
            // directly instead.
            return label;
        }
    }

    public static class ItemAdapter extends ArrayAdapter<DialogItem> {

        private Context context = null;

        public ItemAdapter(Context context, DialogItem[] items) {
            // The platform select_dialog_item layout and text1 id serve only the base class,
            // because getView below inflates its own row.
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DialogItem item = getItem(position);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a new row from item_dialog and fills it from the item at this
            // position.
            final View itemView = inflater.inflate(R.layout.item_dialog, null);

            final TextView labelView = itemView.findViewById(R.id.title_diagram);
            labelView.setText(item.label);
            // The text colour is fixed to black in code, whatever the theme sets.
            labelView.setTextColor(Color.BLACK);

            final ImageView iconView = itemView.findViewById(R.id.icon_diagram);
            iconView.setImageDrawable(item.icon);

            return itemView;
        }
    }
    
    /**
     * アイテム選択時に通知を受け取るインタフェース。
     */
    public interface ItemSelectionListener {
        /**
         * 選択時のコールバック。
         * @param position 選択されたアイテムの位置
         */
        public void onClickItem(int position);
        /**
         * キャンセル時のコールバック。
         */
        public void onCancel();
    }

    public static void show(
            final Context context, final ItemSelectionListener listener, final DialogItem[] items, String title) {

        final ItemAdapter adapter = new ItemAdapter(context, items);
        final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        final AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        // Concatenating with "" turns a null title into the text "null" rather than passing null
        // to setTitle.
        builder.setTitle("" + title);

        // アイテムクリック時に呼ばれるリスナーをセット
        builder.setAdapter(adapter, new ItemClickListener(listener));
        // キャンセル時に呼ばれるリスナーをセット
        builder.setOnCancelListener(new ItemCancelListener(listener));
        // キャンセル可
        builder.setCancelable(true);
        // Dialog表示
        try {
            builder.show();
        } catch (Exception ex) {
            // 表示に失敗した場合は無視する
        }
    }
}
