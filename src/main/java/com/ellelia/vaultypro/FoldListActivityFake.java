/*
 * A subclass that adds nothing; it behaves exactly like FoldListActivity under its own class name.
 */
package com.ellelia.vaultypro;

public class FoldListActivityFake extends FoldListActivity {
}
