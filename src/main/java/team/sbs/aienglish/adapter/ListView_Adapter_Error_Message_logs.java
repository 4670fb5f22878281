/*
 * Shows a list of sent messages, each paired with the grammar or syntax reply returned for it. The
 * list passed in is kept as given, not copied, and each row is inflated anew from the entry at
 * that position.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Error_grammar_Syntax;

public class ListView_Adapter_Error_Message_logs extends BaseAdapter {
    ArrayList<Error_grammar_Syntax> error_grammar_syntax;
    Context context;

    public ListView_Adapter_Error_Message_logs(Context con, ArrayList<Error_grammar_Syntax> err){
        error_grammar_syntax = err;
        context = con;
    }

    @Override
    public int getCount() {
        return error_grammar_syntax.size();
    }

    @Override
    public Object getItem(int position) {
        return error_grammar_syntax.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_error_message, parent, false);

        Custom_TextView tv_send_message = v.findViewById(R.id.tv_send_message);
        Custom_TextView tv_error = v.findViewById(R.id.tv_error);

        Error_grammar_Syntax err = error_grammar_syntax.get(position);
        // The sent text is stored as a Spannable, so spans on it can be changed after it is set.
        tv_send_message.setText(err.sendMessage, TextView.BufferType.SPANNABLE);
        tv_error.setText(err.responseMessage);
        return v;
    }
}
