// Stand-in for the AppCompat AppCompatActivity under its short name.
package android.support.v7.app;

public class e extends AppCompatActivity {
}
