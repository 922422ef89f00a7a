/*
 * Returns one above the largest fieldPrimaryKey, so 7 gives 8; any failure, including a null max
 * on an empty table, gives 0.
 */
package welnera.mew.utils;

import io.realm.RealmObject;

import welnera.mew.Application;

public class RealmUtils {

    public static int getNextKey(RealmObject realmObject, String fieldPrimaryKey) {
        try {
            return Application.getInstance().getRealm().where(realmObject.getClass()).max(fieldPrimaryKey).intValue() + 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
