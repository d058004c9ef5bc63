package com.dravivia.idowner.update;

import android.content.Context;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.update.updates.Update1;

/**
 * <h1>AppUpdate</h1>
 * <p>
 * Runs, once per install and in order, the update steps that the stored version has not had yet.
 */
public class AppUpdate {

    private final Context context;

    public AppUpdate(Context context) {
        this.context = context;
    }

    public void update() {
        if (AuthUtils.getVersionUpdatedTo(context) < Update1.VERSION) {
            Update1 update1 = new Update1();
            IdOwnerGlobal.getInstance().makeLogInjector(update1.getClass()).inject(update1);
            update1.apply(context);
            AuthUtils.setVersionUpdatedTo(context, Update1.VERSION);
        }
    }
}
