// The app's start under Robolectric (the host): starts TemplateListeActivity as Android would and
// prints what its screen shows, the template names of both grids. Run alone:
// mvn -q test -Dtest=TemplateListeLauncher
package peltalix.com.snotetemplates;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateListeLauncher {

	@Test
	public void start() {
		TemplateListeActivity activity = Robolectric.buildActivity(TemplateListeActivity.class).setup().get();
		print(activity, "Portrait templates", R.id.list_portrait);
		print(activity, "Landscape templates", R.id.list_landscape);
	}

	static void print(TemplateListeActivity activity, String heading, int id) {
		GridView grid = activity.findViewById(id);
		System.out.println(heading);
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  " + ((TextView)grid.getChildAt(i).findViewById(R.id.name)).getText());
		}
	}
}
