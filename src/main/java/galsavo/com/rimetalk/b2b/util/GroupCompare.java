/*
 * Orders group entries so that those flagged as the user's own come first. Each entry is a
 * Hashtable that must hold a Boolean under "isMyGroup", otherwise unboxing throws. The comparator
 * holds no state, so getInstance hands out one shared instance.
 */
package galsavo.com.rimetalk.b2b.util;

import java.util.Comparator;
import java.util.Hashtable;

public class GroupCompare implements Comparator<Hashtable<String, Object>> {



    private static GroupCompare instance;

    public static GroupCompare getInstance(){
        if(instance == null){
            instance = new GroupCompare();
        }
        return instance;

    }

    @Override
    public int compare(Hashtable<String, Object> lhs, Hashtable<String, Object> rhs) {
        int result = 0;
        boolean lhsMy = (Boolean)lhs.get("isMyGroup");
        boolean rhsMy = (Boolean)rhs.get("isMyGroup");

        int lhsval = 0, rhsval = 0;

        // true maps to 0 and false to 1, so comparing the numbers puts own groups first. Two
        // entries with the same flag compare equal and keep their order under a stable sort such
        // as Collections.sort.
        if(lhsMy == true)
            lhsval = 0;
        else
            lhsval = 1;

        if(rhsMy == true)
            rhsval = 0;
        else
            rhsval = 1;


        // 내 그룹이 앞에 오도록 정렬
        result = Integer.valueOf(lhsval).compareTo(Integer.valueOf(rhsval));


        return result;

    }
}
