/*
 * Checked exception that carries a message for missing plugin call data.
 */
package com.app.android.exceptions;

public class CustomDataException extends Exception
{

    public CustomDataException( String errorMessage )
    {
        super( errorMessage );
    }

}
