/*
 * Declares an empty final class with no fields or methods of its own.
 */
package tordaro.msunsoft.com.myapplication.ui.home.data;

public final class MainBottomContentShareData {
}
