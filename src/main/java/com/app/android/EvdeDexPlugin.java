/*
 * Exposes one Capacitor plugin method that checks the call's JSON data for six required keys,
 * copies them into a Bundle and hands that Bundle to a new EvdeDexHelper, which starts the EvdeDex
 * SDK and later opens the conversation. Validation runs before the helper is built, so a missing
 * key rejects the call and no SDK work starts.
 */
package com.app.android;

import android.os.Bundle;
import android.util.Log;

import com.app.android.exceptions.CustomDataException;
import com.app.android.utils.EvdeDexHelper;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "EvdeDexPlugin")
public class EvdeDexPlugin extends Plugin
{
    private static final String TAG = "EvdeDexPlugin";
    /**
     * Replaced on every successful validation, so this always refers to the helper of the latest
     * call.
     */
    private EvdeDexHelper evdeDexHelper;

    /**
     * The call resolves as soon as initEvdeDex returns. The init callbacks never resolve or
     * reject it, so a failed init shows only in the log. Each call builds a new helper and
     * replaces the previous one.
     */
    @PluginMethod
    public void process( PluginCall call )
    {
        try
        {
            Log.i( TAG, "EvdeDexPlugin called" );

            Bundle parameters = getEvdeDexParameters( call );

            // getActivity() supplies both the activity the conversation later opens on and the
            // package name passed to the SDK's init properties.
            this.evdeDexHelper = new EvdeDexHelper( getContext(), parameters, getActivity(), getActivity().getPackageName() );
            this.evdeDexHelper.initEvdeDex();

            call.resolve();
        }
        catch ( Exception e )
        {
            // A CustomDataException from validation rejects with its "Must provide ..." text, and
            // any other exception thrown before resolve rejects the same way.
            call.reject( e.getLocalizedMessage(), null, e );
        }
    }

    /**
     * Keys are checked in a fixed order and the first missing one throws, so a call lacking both
     * jwt and userId reports only jwt. has() tests only that the key is present, so a key sent
     * with a JSON null value passes.
     */
    public Bundle getEvdeDexParameters( PluginCall call ) throws CustomDataException
    {

        Bundle parameters = new Bundle();

        if ( !call.getData().has( "evdeDexAccountNumber" ) )
        {
            throw new CustomDataException( "Must provide an evdeDexAccountNumber" );
        }

        if ( !call.getData().has( "jwt" ) )
        {
            throw new CustomDataException( "Must provide an jwt" );
        }

        if ( !call.getData().has( "userId" ) )
        {
            throw new CustomDataException( "Must provide an userId" );
        }

        if ( !call.getData().has( "countryId" ) )
        {
            throw new CustomDataException( "Must provide an countryId" );
        }

        if ( !call.getData().has( "languageISO" ) )
        {
            throw new CustomDataException( "Must provide an languageISO" );
        }

        if ( !call.getData().has( "welcomeMessage" ) )
        {
            throw new CustomDataException( "Must provide an welcomeMessage" );
        }

        parameters.putString( "evdeDexAccountNumber", call.getString( "evdeDexAccountNumber" ) );
        parameters.putString( "jwt", call.getString( "jwt" ) );
        parameters.putString( "userId", call.getString( "userId" ) );
        parameters.putString( "countryId", call.getString( "countryId" ) );
        parameters.putString( "languageISO", call.getString( "languageISO" ) );
        parameters.putString( "welcomeMessage", call.getString( "welcomeMessage" ) );

        return parameters;
    }

}
