/*
 * Holds one process-wide, mutable list of tag strings; run() returns that same list.
 */
package tordaro.msunsoft.com.myapplication.model;

import java.util.ArrayList;

/***
 *
 *   页面标签列表管理类
 */
public class EvaluationList  {
    public static ArrayList<String> tagArrayList = new ArrayList<>();

    public static ArrayList<String> run(){
        return tagArrayList;
    }
}
