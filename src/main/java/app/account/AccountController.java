/*
 * Base for the account session, holding the company record as a JSON model.
 */
package app.account;

import model.JsonModel;

/** The signed-in account: its company (with parent company), as /me/ answers it. */
public abstract class AccountController {
    public JsonModel company;
}
