/*
 * Plug device presented as a security plug. It supplies its icons, on or off status text and the
 * grid action and calendar event maps, and it declares no list of allowed button types.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Device;

import java.util.HashMap;

public class PlugSecurityDevice2 extends PlugDevice {
    /** GENERAL **/
    
    
    // ICON
    @Override
    public final int getDeviceIcon() {
        return R.drawable.icon_thermostat_2;
    }
    
    @Override
    public final int getDeviceIconStatus(int order)
    {
        // Order 0 gets the disconnected icon; any other order gets the connected one.
        if(order == 0)
            return R.drawable.plug_disconnected;
        else
            return R.drawable.plug_connected;
    }

    @Override
    public final String getDeviceStatus(Context context)
    {
        // Only status 1 reads as on; every other value reads as off.
        if(status == 1)
            return context.getString(R.string.status_on);
        else
            return context.getString(R.string.status_off);
    }
    
    @Override
    public final String getFunction(Context context)
    {
        return context.getString(R.string.plug_security);
    }
    
    /** ACTION (INTERACTUAR EN GRID) **/
    
    
    @Override
    public final HashMap<String, Integer> getActions(Context context) {
        // Turns off maps to 0 and turns on maps to 1; getEvents returns the same pairs.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(context.getString(R.string.turns_off), 0);
        hashMap.put(context.getString(R.string.turns_on), 1);
        
        return hashMap;
    }
    
    /** EVENT (INTERACTUAR EN CALENDARIO) **/
    
    
    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(context.getString(R.string.turns_off), 0);
        hashMap.put(context.getString(R.string.turns_on), 1);
        
        return hashMap;
    }
    
    @Override
    public final Device.ButtonType[] getAllowedButtonTypes() {
        // Returns null rather than an empty array, with UNKNOWN as the default button type.
        return null;
    }
    
    @Override
    public final Device.ButtonType getDefaultButtonType() {
        return Device.ButtonType.UNKNOWN;
    }
}
