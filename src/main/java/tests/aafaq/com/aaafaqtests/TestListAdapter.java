/*
 * Shows exam titles in a RecyclerView and, when a row is tapped, starts the exam's next screen
 * with the exam's data as extras. The adapter holds the caller's list by reference, so the owner
 * has to notify it after changing the list. onCreateViewHolder gives each inflated row one click
 * listener. Because rows are recycled, the listener looks up the row's position when it is clicked
 * instead of remembering one.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.ViewHolder> {
    private final ArrayList<TestItem> exams;
    private final RecyclerView recyclerView;
    private final int color;

    public TestListAdapter(ArrayList<TestItem> exams, RecyclerView recyclerView, int color) {
        this.exams = exams;
        this.recyclerView = recyclerView;
        this.color = color;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExam(view.getContext(), exams.get(recyclerView.getChildAdapterPosition(view)));
            }
        });
        return new ViewHolder(view);
    }

    // practice exams (type 0) open at once; challenges (type 1) first register the student
    private void openExam(Context context, TestItem exam) {
        // A type of 1 picks the next screen by session. With a saved user it opens
        // MessBeforeTestActivity, without one SaveMyGradeActivity. Any other type goes straight to
        // QuestionActivity.
        Class<?> next = QuestionActivity.class;
        if (exam.getType() == 1)
            next = new SessionStore(context).loadUser() != null ? MessBeforeTestActivity.class : SaveMyGradeActivity.class;
        Intent intent = new Intent(context, next);
        Bundle bundle = new Bundle();
        // The question list travels through the Bundle as a Serializable, which is why Question
        // implements Serializable.
        bundle.putSerializable("list", exam.getQuestions());
        intent.putExtras(bundle);
        intent.putExtra("title", exam.getTitle());
        intent.putExtra("exam_id", exam.getExamId());
        intent.putExtra("type", exam.getType());
        intent.putExtra("duration", exam.getDuration());
        intent.putExtra("year", exam.getYear());
        intent.putExtra("comper_1", exam.getComper1());
        intent.putExtra("comper_2", exam.getComper2());
        intent.putExtra("comper_3", exam.getComper3());
        // The target screens read these extras by key, so the keys here, such as "comper_1" and
        // "isCoded", have to match theirs exactly.
        intent.putExtra("isCoded", exam.getCoded());
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(exams.get(position).getTitle());
        // Every row gets the same color, fixed when the adapter is built.
        holder.title.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }
}
