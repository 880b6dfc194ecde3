/*
 * Gives its subclasses the context they work with, stored once by the constructor.
 */
package core;

import android.content.Context;

/**
 * Base of the services that work on the local database for one context.
 */
public abstract class BaseService {

    protected Context context;

    public BaseService(Context context) {
        this.context = context;
    }
}
