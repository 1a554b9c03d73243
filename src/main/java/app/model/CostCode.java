/*
 * A plain data holder with no behaviour; whoever loads it sets its fields directly.
 */
package app.model;

/** A cost code of a customer's code list. */
public class CostCode {
    public int handle;
    public int codeList;
    public String code;
    public String description;
}
