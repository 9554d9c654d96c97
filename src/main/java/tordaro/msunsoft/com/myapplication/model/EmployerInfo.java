package tordaro.msunsoft.com.myapplication.model;

/**
 * 雇主信息 of an order; nothing of it is read yet.
 */
public class EmployerInfo {
}
