/*
 * Extends the ActiveAndroid base model so that callers can assign the library's internal row id
 * directly. setInternalId reaches the library's private "mId" field through reflection.
 */
package zalnovel.model;

import java.lang.reflect.Field;

public class Model extends com.activeandroid.Model {
    private void setMId(Long id) {
        try {
            Field declaredField = com.activeandroid.Model.class.getDeclaredField("mId");
            declaredField.setAccessible(true);
            // If the field lookup or the write fails, the exception is only printed and the id
            // stays as it was.
            declaredField.set(this, id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public void setInternalId(Long id) {
        setMId(id);
    }
}
