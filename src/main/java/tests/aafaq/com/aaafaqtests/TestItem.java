/*
 * Holds one exam as a list screen shows it: title, term, year, type, duration, three comper texts,
 * the coded flag and its questions. TestListAdapter branches on type (1 is a challenge) and copies
 * most of these fields into the intent that opens the exam.
 */
package tests.aafaq.com.aaafaqtests;

import java.util.ArrayList;

public class TestItem {
    private String title, comper1, comper2, comper3;
    private int term, year, type, maxViews, examId, duration, openViews, coded;
    /**
     * Stays null until setQuestions is called; openExam puts whatever is here into the Bundle,
     * null included.
     */
    private ArrayList<Question> questions;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setTerm(int term) { this.term = term; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setMaxViews(int maxViews) { this.maxViews = maxViews; }
    public int getExamId() { return examId; }
    public void setExamId(int examId) { this.examId = examId; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setOpenViews(int openViews) { this.openViews = openViews; }
    public String getComper1() { return comper1; }
    public void setComper1(String comper1) { this.comper1 = comper1; }
    public String getComper2() { return comper2; }
    public void setComper2(String comper2) { this.comper2 = comper2; }
    public String getComper3() { return comper3; }
    public void setComper3(String comper3) { this.comper3 = comper3; }
    /**
     * Sent as the "isCoded" extra; the tests show that a coded challenge asks for a code before
     * the exam starts.
     */
    public int getCoded() { return coded; }
    public void setCoded(int coded) { this.coded = coded; }
    public ArrayList<Question> getQuestions() { return questions; }
    public void setQuestions(ArrayList<Question> questions) { this.questions = questions; }
}
