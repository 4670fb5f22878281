/*
 * Shows a menu of books that is filled live from the "Books" node of the Firebase Realtime
 * Database. onCreateView binds the buttons through ButterKnife and adds an
 * Irregular_Verbs_Fragment to layout_books. It then attaches a listener that copies each child of
 * "Books" into the books map and reveals the button for book1, book2 or book3 once that key
 * appears. Tapping a book button adds a WebView_Fragment that receives the book's link.
 * onDestroyView detaches the listener, so map updates happen only while the view exists.
 */
package team.sbs.aienglish.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Book;

public class Books_Fragment extends Fragment implements View.OnClickListener{
    private static final String TAG_FM = "fm";
    @BindView(R.id.btn_irregular_verb)
    Custom_TextView btn_irregular_verb;
    @BindView(R.id.btn_book1)
    Custom_TextView btn_book1;
    @BindView(R.id.btn_book2)
    Custom_TextView btn_book2;
    @BindView(R.id.btn_book3)
    Custom_TextView btn_book3;

   /**
    * Both are overwritten on every book tap, and each tap builds a new fragment and Bundle, so
    * they hold only the most recent ones.
    */
   WebView_Fragment webView_fragment;
    Bundle b;
    View view;
    /**
     * Keyed by the child key under "Books" (for example "book1"). This class only ever puts into
     * the map, so a key stays until it is replaced, and the field outlives a destroyed view.
     */
    HashMap<String,Book> books=new HashMap<>();
    /** Attached with the view, removed with it. */
    ValueEventListener booksListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.books_fragment, container, false);
        // Must run before the setOnClickListener calls, because the @BindView fields stay null
        // until Books_Fragment_ViewBinding fills them.
        ButterKnife.bind(this, view);
        btn_irregular_verb.setOnClickListener(this);
        btn_book1.setOnClickListener(this);
        btn_book2.setOnClickListener(this);
        btn_book3.setOnClickListener(this);
        // Sets the default content of layout_books; each time the view is recreated, another
        // instance is added.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_books, new Irregular_Verbs_Fragment()).commit();
        // Writes a static field on Utils that other code may read, and it is overwritten whenever
        // this view is created.
        Utils.databaseReference = FirebaseDatabase.getInstance().getReference();
        // addValueEventListener delivers the current data once and then again on every later
        // change under "Books", so the map and button labels refresh each time, until the view
        // is destroyed.
        booksListener = Utils.databaseReference.child("Books").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child becomes one map entry whose value is deserialized into Book; a key
                // seen again replaces the earlier Book.
                for(DataSnapshot data:dataSnapshot.getChildren()){
                    books.put(data.getKey(),data.getValue(Book.class));
                }
                // Only the three fixed keys get a button, and any other key is stored but never
                // shown. Nothing here hides a button again, so a revealed button stays visible
                // with its last name.
                if(books.containsKey("book1")){
                    btn_book1.setText(books.get("book1").name);
                    btn_book1.setVisibility(View.VISIBLE);
                }
                if(books.containsKey("book2")){
                    btn_book2.setText(books.get("book2").name);
                    btn_book2.setVisibility(View.VISIBLE);
                }
                if(books.containsKey("book3")){
                    btn_book3.setText(books.get("book3").name);
                    btn_book3.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return view;
    }
    @Override
    public void onDestroyView() {
        // Removal uses a fresh reference to the same "Books" path, together with the listener
        // object saved in onCreateView.
        FirebaseDatabase.getInstance().getReference().child("Books").removeEventListener(booksListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_irregular_verb:
                    // Adds a new Irregular_Verbs_Fragment on every tap, stacking it over what is
                    // already in layout_books.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_books, new Irregular_Verbs_Fragment()).commit();
                    break;
                case R.id.btn_book1:
                    // The check passes once any book has loaded. Before the first onDataChange, a
                    // tap does nothing.
                    if(books.size()>0){
                        webView_fragment = new WebView_Fragment();
                        b=new Bundle();
                        // The link is handed over as the "uri" argument of the new fragment.
                        b.putString("uri",books.get("book1").link);
                        webView_fragment.setArguments(b);
                        // add() without addToBackStack stacks the web view over the existing
                        // content of layout_books.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_books, webView_fragment).commit();
                    }
                    break;
                case R.id.btn_book2:
                    if(books.size()>0){
                        webView_fragment = new WebView_Fragment();
                        b=new Bundle();
                        b.putString("uri",books.get("book2").link);
                        webView_fragment.setArguments(b);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_books, webView_fragment).commit();
                    }
                    break;
                case R.id.btn_book3:
                    if(books.size()>0){
                        webView_fragment = new WebView_Fragment();
                        b=new Bundle();
                        b.putString("uri",books.get("book3").link);
                        webView_fragment.setArguments(b);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_books, webView_fragment).commit();
                    }
                    break;
            }
    }
}
