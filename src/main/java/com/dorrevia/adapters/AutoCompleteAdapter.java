/*
 * Suggests skills for an autocomplete field in two passes. Each filter pass returns matching rows
 * from the local database at once and also schedules a delayed server request. After that request
 * the database is queried again and the new cursor is swapped in. NameFilter and AutoCompleteTime
 * are written on the filter thread and read by the request thread, and isThreadRunning stops a
 * second waiting thread from starting while one is pending. bindView highlights the typed text
 * inside each skill name.
 */
package com.dorrevia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevia.database.DBManager;
import com.dorrevia.entity.Skill;
import com.dorrevia.heroskill.R;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MyUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AutoCompleteAdapter extends CursorAdapter
{
    private LayoutInflater inflater;
    /**
     * Last constraint passed to the filter. It is volatile because the filter thread writes it
     * while the request thread and row binding read it.
     */
    private volatile String NameFilter;
    private Context mContext;
    private DBManager oDbManager;
    private AtomicBoolean isThreadRunning = new AtomicBoolean(false);
    /**
     * Time in ms of the latest non-empty filter call. Each keystroke moves it forward, which
     * pushes back the pending server request.
     */
    private volatile long AutoCompleteTime = 0;
    private int RequestDelay = 300; //wait 300 ms after the last input before requesting the server
    private ServerManager oServerManager;
    private TextAppearanceSpan highlightTextSpan;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    private Handler mHandler;

    public AutoCompleteAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
        mContext = context;
        oDbManager = new DBManager(mContext);
        inflater = LayoutInflater.from(context);
        highlightTextSpan = new TextAppearanceSpan(context, R.style.searchTextHiglight);
        oServerManager = new ServerManager(mContext);
        mHandler = new Handler();
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        final Skill skill = oDbManager.getSkillfromCursor(cursor);
        holder.tvAutoComplete.setText(skill.getSkillName());

        // Highlights the typed filter inside the name. For example, if IndexOfFilterinName returns
        // 1 for the filter "av", the span covers characters 1 to 3. The same highlightTextSpan
        // object is set on each row's text.
        if(!MyUtils.isNullOrEmpty(NameFilter))
        {
            int index = MyUtils.IndexOfFilterinName(skill.getSkillName(), NameFilter);
            if(index > -1) //find the substring index and higlight it
            {
                SpannableString highlightedName = new SpannableString(skill.getSkillName());
                highlightedName.setSpan(highlightTextSpan, index, index + NameFilter.length(), 0);
                holder.tvAutoComplete.setText(highlightedName);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cirsor, ViewGroup view)
    {
        View Item = inflater.inflate(R.layout.row_autocomplete, view, false);
        ViewHolder holder = new ViewHolder();
        holder.tvAutoComplete = (TextView) Item.findViewById(R.id.tvAutoComplete);
        Item.setTag(holder);
        return Item;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        NameFilter = constraint == null ? null : constraint.toString();
        Cursor cursor = null;

        // A null or empty constraint returns the current cursor unchanged and starts no server
        // request.
        if(constraint == null || constraint.equals(""))
            cursor = getCursor(); //return the existing cursor
        else
        {
            AutoCompleteTime = System.currentTimeMillis();
            cursor = oDbManager.QuerySkills(constraint.toString()); //filter the skills from the database and return that cursor

            //Also hit the server and request for more skills
            startSkillsThread();
        }
        return cursor;
    }

    //return the column name that what you want too chooose to display
    @Override
    public CharSequence convertToString(Cursor cursor)
    {
        // AutoCompleteTextView puts this column's text into the field when a suggestion is chosen.
        return cursor.getString(cursor.getColumnIndex("SkillName"));
    }
    ////////////////////////////////////////////////////////////////////
    /////////////// Thread to process the network requests /////////////
    ///////////////////////////////////////////////////////////////////

    private void startSkillsThread()
    {
        // Only one thread waits at a time; later keystrokes just move AutoCompleteTime, which the
        // waiting thread reads again on each loop.
        if(!isThreadRunning.get())
        {
            isThreadRunning.set(true);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Waits in 100 ms steps until 300 ms pass with no new input. With a keystroke
                    // at t=0, the loop exits once t reaches 300; another keystroke at t=200 moves
                    // the deadline to 500.
                    while(System.currentTimeMillis() < AutoCompleteTime + RequestDelay)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    RequestSkillsFromServer();
                }
            }).start();
        }
    }

    private void RequestSkillsFromServer()
    {
        // The flag is cleared before the server call, so a keystroke during the call can start a
        // new waiting thread.
        isThreadRunning.set(false);
        if(!MyUtils.isNullOrEmpty(NameFilter))
            oServerManager.getFilterSkills(NameFilter);

        // changeCursor changes the adapter and closes the cursor it replaces, so it runs on the
        // thread that built the adapter via its Handler, after the server call returns.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Queries with NameFilter as it stands when the post runs, which may be newer than
                // the filter the server was asked about.
                changeCursor(oDbManager.QuerySkills(NameFilter));
            }
        });

    }

    private class ViewHolder
    {
        TextView tvAutoComplete;
    }
}
