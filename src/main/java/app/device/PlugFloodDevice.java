/*
 * Double-plug device presented as a flood plug. It supplies the plug icon, a status icon chosen by
 * index, open or closed status text, and the grid action and calendar event maps, each pairing a
 * label with a status value.
 */
package app.device;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;

import java.util.HashMap;

public class PlugFloodDevice extends DoublePlugDevice
{
    /** GENERAL **/
    
    
    @Override
    public final int getDeviceIcon() {
        return R.drawable.plug;
    }

    @Override
    public final int getDeviceIconStatus(int index)
    {
        // Index 0 gets the humidity icon; any other index, including a negative one, gets the
        // flood-off icon.
        if(index == 0)
            return R.drawable.icon_humidity;
        else
            return R.drawable.icon_plug_flood_off;
    }

    // Texto de estado a mostrar en grid
    @Override
    public final String getDeviceStatus(Context context)
    {
        // Only status 1 reads as closed; 0 or any other value reads as opened.
        if(status == 1)
            return context.getString(R.string.closed);
        else
            return context.getString(R.string.opened);
    }
    
    @Override
    public final String getFunction(Context context)
    {
        return context.getString(R.string.plug_flood);
    }
    
    
    /** OBTENER INFORMACIÓN **/
    
    
    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder viewHolder) {
        // Adds nothing to the parent's UI building; being final, it stops subclasses from
        // overriding it.
        super.buildUI(context, viewHolder);
    }
    
    
    /** ACTION (INTERACTUAR EN GRID) **/
    
    
    @Override
    public final HashMap<String, Integer> getActions(Context context) {
        // Closes maps to 1 and opens maps to 0, matching the status values read in
        // getDeviceStatus; the event map below uses the same pairs.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(context.getString(R.string.closes), 1);
        hashMap.put(context.getString(R.string.opens), 0);
        
        return hashMap;
    }
    
    /** EVENT (INTERACTUAR EN CALENDARIO) **/
    
    
    @Override
    public final HashMap<String, Integer> getEvents(Context context)
    {
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(context.getString(R.string.closes), 1);
        hashMap.put(context.getString(R.string.opens), 0);
    
        return hashMap;
    }
}
