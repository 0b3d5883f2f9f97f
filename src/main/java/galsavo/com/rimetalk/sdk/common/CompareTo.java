package galsavo.com.rimetalk.sdk.common;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator 인터페이스를 구현해 정렬 기준을 정의한다.
 */
public class CompareTo implements Comparator<File> {
        /**
         * Sorts oldest first; missing files report time 0, so they lead.
         */
        @Override
        public int compare(File f1, File f2) {

//        	오름차순 File 리턴
            return f1.lastModified()>f2.lastModified()?1:(f1.lastModified()==f2.lastModified()?0:-1);
        }
}
