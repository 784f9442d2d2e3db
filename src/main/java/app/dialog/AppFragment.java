/*
 * Empty Fragment subclass that adds no behaviour of its own.
 */
package app.dialog;

import androidx.fragment.app.Fragment;

public class AppFragment extends Fragment {

}
