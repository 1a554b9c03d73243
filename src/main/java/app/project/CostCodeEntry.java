package app.project;

import app.model.CostCode;

/** A cost code as an update delivers it. */
public final class CostCodeEntry extends CostCode {
}
