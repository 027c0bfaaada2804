/*
 * Holds one form rule's state: the fields its condition reads, the fields and buttons its tasks
 * act on, and a TaskCriteria list for each task kind (show, hide, enable, disable, set value,
 * success message, open URL, all records, subform add and delete). Package-level add methods fill
 * these lists while skipping duplicates, and remove methods take entries out. Public getters hand
 * back the live lists, so callers see and can change the rule's own storage. The show, hide,
 * enable, disable, set-value and four subform kinds also keep a Boolean result that stays null
 * until a setter stores a value.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so a new rule starts with empty lists, null results and false flags.
 */
public class ZCRule {

    /**
     * Event codes. ON_ADD_AND_UPDATE (3) equals ON_ADD | ON_UPDATE (1 | 2). The values 1 to 3 are
     * also used by the task codes below, so a bare int has to be read in its context.
     */
    public static final int ON_ADD = 1;

    public static final int ON_UPDATE = 2;

    public static final int ON_ADD_AND_UPDATE = 3;

    /**
     * Task-kind codes. They are numbered apart from the event codes, so HIDE_FIELDS and ON_ADD are
     * both 1.
     */
    public static final int HIDE_FIELDS = 1;

    public static final int DISABLE_FIELDS = 2;

    public static final int ENABLE_FIELDS = 3;

    public static final int SHOW_FIELDS = 4;

    public static final int SUCCESS_MESSAGE = 5;

    public static final int NEXT_URL = 6;

    public static final int HIDE_SUBFROM_ADD_ENTRY = 9;

    public static final int SHOW_SUBFORM_ADD_ENTRY = 10;

    public static final int HIDE_SUBFORM_DELETE_ENTRY = 11;

    public static final int SHOW_SUBFORM_DELETE_ENTRY = 12;

    public static final int SET_FIELD_VALUE = 14;

    private String condition;

    /**
     * Replaced as a whole by setConditionFieldObjects, which stores the caller's list itself
     * rather than a copy.
     */
    private List<ZCField> conditionFieldsObjects = new ArrayList<ZCField>();

    private List<ZCField> taskFields = new ArrayList<ZCField>();

    /**
     * Gathers the union of every list passed to setConditionFieldObjects. Nothing in this class
     * clears it, so it can keep fields that are no longer in conditionFieldsObjects.
     */
    private List<ZCField> parentFieldsList = new ArrayList<ZCField>();

    private List<ZCButton> taskButtons =new ArrayList<ZCButton>();

    /**
     * Each TaskCriteria list is filled through an add method that skips entries already equal to
     * one held, so entries added that way act as an ordered set.
     */
    private List<TaskCriteria> showTaskCriteriaList =new ArrayList<TaskCriteria>();

    private List<TaskCriteria> hideTaskCriteriaList =new ArrayList<TaskCriteria>();

    private List<TaskCriteria> disableTaskCriteriaList =new ArrayList<TaskCriteria>();

    private List<TaskCriteria> enableTaskCriteriaList =new ArrayList<TaskCriteria>();

    private List<TaskCriteria> setValueCriteriaList =new ArrayList<TaskCriteria>();

    private List<TaskCriteria> allRecordsTaskList =new ArrayList<TaskCriteria>();

    private List<TaskCriteria> successMessageTaskList= new ArrayList<TaskCriteria>();

    private List<TaskCriteria> openUrlTaskList= new ArrayList<TaskCriteria>();

    private List<TaskCriteria> hideSubformAddTaskCriteriaList=new ArrayList<TaskCriteria>();

    private List<TaskCriteria> showSubformAddTaskCriteriaList=new ArrayList<TaskCriteria>();

    private List<TaskCriteria> showSubformDeleteTaskCriteriaList=new ArrayList<TaskCriteria>();

    private List<TaskCriteria> hideSubformDeleteTaskCriteriaList=new ArrayList<TaskCriteria>();

    /**
     * A null result means no value has been stored, which callers can tell apart from an explicit
     * false.
     */
    private Boolean showTaskResult = null;

    private Boolean hideTaskResult  = null;

    private Boolean enableTaskResult = null;

    private Boolean disableTaskResult = null;

    private Boolean setValueTaskResult = null;

    private Boolean showSubformAddTaskResult = null;

    private Boolean hideSubformAddTaskResult = null;

    private Boolean showSubformDeleteTaskResult = null;

    private Boolean hideSubformDeleteTaskResult = null;

    /**
     * The success-message and open-URL kinds keep a plain flag instead of a three-state result.
     */
    private boolean isContainsSuccessMessageTask = false;

    private boolean isContainsOpenUrlTask = false;

    private int taskType;

    private String valueForSetValueTask = "";

    private boolean isSatisfiedConditionMoreThanOne = false;
    
    private List<ZCTask> zcTasks = new ArrayList<ZCTask>();
    
    /**
     * Merges the given fields in order and skips any already held. Repeats inside the argument are
     * dropped as well, because each check sees the earlier additions. Example: with [a] held, the
     * argument [b, a, b] gives [a, b]. A null argument throws NullPointerException at size().
     */
    void addToTaskFields(List<ZCField> taskFields) {
        for (int i=0; i<taskFields.size(); i++) {
            ZCField zcField = taskFields.get(i);
            if(!this.taskFields.contains(zcField)) {
                this.taskFields.add(zcField);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this rule.
     */
    public List<ZCField> getTaskFields() {
        return taskFields;
    }

    /**
     * The contains check relies on TaskCriteria.equals, so adding an equal criterion a second time
     * leaves the list unchanged; the add methods that follow use the same pattern.
     */
    void addShowTaskCriteria(TaskCriteria showTaskCriteria){
        if(!showTaskCriteriaList.contains(showTaskCriteria))
            showTaskCriteriaList.add(showTaskCriteria);
    }

    void addHideTaskCriteria(TaskCriteria hideTaskCriteria){
        if(!hideTaskCriteriaList.contains(hideTaskCriteria))
            hideTaskCriteriaList.add(hideTaskCriteria);
    }

    void addDisableTaskCriteria(TaskCriteria disableTaskCriteria){
        if(!disableTaskCriteriaList.contains(disableTaskCriteria))
            disableTaskCriteriaList.add(disableTaskCriteria);
    }

    void addenableTaskCriteria(TaskCriteria enableTaskCriteria){
        if(!enableTaskCriteriaList.contains(enableTaskCriteria))
            enableTaskCriteriaList.add(enableTaskCriteria);
    }

    void addSetValueCriteria(TaskCriteria SetValuecriteria){
        if(!setValueCriteriaList.contains(SetValuecriteria))
            setValueCriteriaList.add(SetValuecriteria);
    }

    void addAllRecordsTaskList(TaskCriteria taskCriteriaTypeTask){
        if(!allRecordsTaskList.contains(taskCriteriaTypeTask))
            allRecordsTaskList.add(taskCriteriaTypeTask);
    }

    void addSuccessMessageTaskList(TaskCriteria taskCriteriaTypeTask){
        if(!successMessageTaskList.contains(taskCriteriaTypeTask))
            successMessageTaskList.add(taskCriteriaTypeTask);
    }

    void addOpenUrlTaskList(TaskCriteria taskCriteriaTypeTask){
        if(!openUrlTaskList.contains(taskCriteriaTypeTask))
            openUrlTaskList.add(taskCriteriaTypeTask);
    }

    void addShowSUbformAddTaskList(TaskCriteria showSUbformAddTask){
        if(!showSubformAddTaskCriteriaList.contains(showSUbformAddTask))
            showSubformAddTaskCriteriaList.add(showSUbformAddTask);
    }

    void addHideSUbformAddTaskList(TaskCriteria hideSUbformAddTask){
        if(!hideSubformAddTaskCriteriaList.contains(hideSUbformAddTask))
            hideSubformAddTaskCriteriaList.add(hideSUbformAddTask);
    }

    void addShowSUbformDeleteTaskList(TaskCriteria showSubformDeleteTask){
        if(!showSubformDeleteTaskCriteriaList.contains(showSubformDeleteTask))
            showSubformDeleteTaskCriteriaList.add(showSubformDeleteTask);
    }

    void addHideSUbformDeleteTaskList(TaskCriteria hideSubformDeleteTask){
        if(!hideSubformDeleteTaskCriteriaList.contains(hideSubformDeleteTask))
            hideSubformDeleteTaskCriteriaList.add(hideSubformDeleteTask);
    }


    public List<TaskCriteria> getSuccessMessageTaskList() {
        return successMessageTaskList;
    }

    public List<TaskCriteria> getOpenUrlTaskList() {
        return openUrlTaskList;
    }

    public List<TaskCriteria> getShowTaskCriteriaList() {
        return showTaskCriteriaList;
    }

    public List<TaskCriteria> getHideTaskCriteriaList() {
        return hideTaskCriteriaList;
    }

    public List<TaskCriteria> getDisableTaskCriteriaList() {
        return disableTaskCriteriaList;
    }

    public List<TaskCriteria> getEnableTaskCriteriaList() {
        return enableTaskCriteriaList;
    }

    public List<TaskCriteria> getSetValueCriteriaList() {
        return setValueCriteriaList;
    }

    public Boolean getShowTaskResult() {
        return showTaskResult;
    }

    /**
     * Takes a primitive boolean, so it can store true or false but can never put the result back
     * to null. The hide, enable, disable and set-value setters behave the same way.
     */
    void setShowTaskResult(boolean showTaskResult) {
        this.showTaskResult = showTaskResult;
    }

    public Boolean getHideTaskResult() {
        return hideTaskResult;
    }

    void setHideTaskResult(boolean hideTaskResult) {
        this.hideTaskResult = hideTaskResult;
    }

    public Boolean getEnableTaskResult() {
        return enableTaskResult;
    }

    void setEnableTaskResult(boolean enableTaskResult) {
        this.enableTaskResult = enableTaskResult;
    }

    public Boolean getDisableTaskResult() {
        return disableTaskResult;
    }

    void setDisableTaskResult(boolean disableTaskResult) {
        this.disableTaskResult = disableTaskResult;
    }

    public Boolean getSetValueTaskResult() {
        return setValueTaskResult;
    }

    void setSetValueTaskResult(boolean setValueTaskResult) {
        this.setValueTaskResult = setValueTaskResult;
    }

    public String getValueForSetValueTask() {
        return valueForSetValueTask;
    }

    void setValueForSetValueTask(String valueForSetValueTask) {
        this.valueForSetValueTask = valueForSetValueTask;
    }

    public boolean isSatisfiedConditionMoreThanOne() {
        return isSatisfiedConditionMoreThanOne;
    }

    void setSatisfiedConditionMoreThanOne(boolean satisfiedConditionMoreThanOne) {
        isSatisfiedConditionMoreThanOne = satisfiedConditionMoreThanOne;
    }

    public  List<TaskCriteria> getAllRecordsTaskList(){
        return allRecordsTaskList;
    }

    /**
     * List.remove drops the first equal element. Entries added through the add methods appear
     * once, and a criterion that is not present leaves the list unchanged; the remove methods that
     * follow behave alike.
     */
    void removeShowTaskCriteria(TaskCriteria showTaskCriteria){
        showTaskCriteriaList.remove(showTaskCriteria);
    }

    void removeHideTaskCriteria(TaskCriteria hideTaskCriteria){
        hideTaskCriteriaList.remove(hideTaskCriteria);
    }

    void removeDisableTaskCriteria(TaskCriteria disableTaskCriteria){
        disableTaskCriteriaList.remove(disableTaskCriteria);
    }

    void removeEnableTaskCriteria(TaskCriteria enableTaskCriteria){
        enableTaskCriteriaList.remove(enableTaskCriteria);
    }

    void removeSetValueCriteria(TaskCriteria setValueTaskCriteria){
        setValueCriteriaList.remove(setValueTaskCriteria);
    }


    void removeShowSubformAddTaskCriteria(TaskCriteria showSubformAddTaskCriteria){
        showSubformAddTaskCriteriaList.remove(showSubformAddTaskCriteria);
    }

    void removeHideSubformAddTaskCriteria(TaskCriteria hideSubformAddTaskCriteria){
        hideSubformAddTaskCriteriaList.remove(hideSubformAddTaskCriteria);
    }


    void removeShowSubformDeleteTaskCriteria(TaskCriteria showSubformDeleteTaskCriteria){
        showSubformDeleteTaskCriteriaList.remove(showSubformDeleteTaskCriteria);
    }

    void removeHideSubformDeleteTaskCriteria(TaskCriteria hideSubformDeleteTaskCriteria){
        hideSubformDeleteTaskCriteriaList.remove(hideSubformDeleteTaskCriteria);
    }

    public boolean isContainsSuccessMessageTask() {
        return isContainsSuccessMessageTask;
    }

    void setSuccessMessageTask(boolean successMessageTask) {
        isContainsSuccessMessageTask = successMessageTask;
    }

    public boolean isContainsOpenUrlTask() {
        return isContainsOpenUrlTask;
    }

    void setOpenUrlTask(boolean openUrlTask) {
        isContainsOpenUrlTask = openUrlTask;
    }


    /**
     * Unlike the package-level result setters above, the four subform setters are public and take
     * a Boolean, so passing null returns the result to its unset state.
     */
    public void setHideSubformDeleteTaskResult(Boolean hideSubformDeleteTaskResult) {
        this.hideSubformDeleteTaskResult = hideSubformDeleteTaskResult;
    }

    public void setShowSubformAddTaskResult(Boolean showSubformAddTaskResult) {
        this.showSubformAddTaskResult = showSubformAddTaskResult;
    }

    public void setHideSubformAddTaskResult(Boolean hideSubformAddTaskResult) {
        this.hideSubformAddTaskResult = hideSubformAddTaskResult;
    }

    public void setShowSubformDeleteTaskResult(Boolean showSubformDeleteTaskResult) {
        this.showSubformDeleteTaskResult = showSubformDeleteTaskResult;
    }

    public List<ZCField> getConditionFieldsObjects() {
        return conditionFieldsObjects;
    }

    public List<TaskCriteria> getHideSubformAddTaskCriteriaList() {
        return hideSubformAddTaskCriteriaList;
    }

    public List<TaskCriteria> getShowSubformAddTaskCriteriaList() {
        return showSubformAddTaskCriteriaList;
    }

    public List<TaskCriteria> getShowSubformDeleteTaskCriteriaList() {
        return showSubformDeleteTaskCriteriaList;
    }

    public List<TaskCriteria> getHideSubformDeleteTaskCriteriaList() {
        return hideSubformDeleteTaskCriteriaList;
    }

    public List<ZCField> getParentFieldsList() {
        return parentFieldsList;
    }

    public Boolean getShowSubformAddTaskResult() {
        return showSubformAddTaskResult;
    }

    public Boolean getHideSubformAddTaskResult() {
        return hideSubformAddTaskResult;
    }

    public Boolean getShowSubformDeleteTaskResult() {
        return showSubformDeleteTaskResult;
    }

    public Boolean getHideSubformDeleteTaskResult() {
        return hideSubformDeleteTaskResult;
    }

    /**
     * Uses the same duplicate-skipping merge as addToTaskFields, but feeds parentFieldsList. It
     * runs from setConditionFieldObjects, so a null passed there throws here.
     */
    void addParentFieldsList(List<ZCField> conditionFieldsParent) {
        for (int i=0; i<conditionFieldsParent.size(); i++) {
            ZCField zcFieldObject = conditionFieldsParent.get(i);
            if(!this.parentFieldsList.contains(zcFieldObject)) {
                this.parentFieldsList.add(zcFieldObject);
            }
        }
    }


    /**
     * Stores the argument itself, so later edits to that list change conditionFieldsObjects, while
     * parentFieldsList keeps only the elements copied at call time. Example: calling with [a, b]
     * and then with [b, c] leaves the conditions as [b, c] and the parents as [a, b, c].
     */
    public void setConditionFieldObjects(List<ZCField> conditionFieldsObject) {
        this.conditionFieldsObjects = conditionFieldsObject;

        addParentFieldsList(conditionFieldsObject);
    }

    /**
     * Applies the same duplicate-skipping merge to buttons, comparing them with ZCButton.equals.
     */
    void addToTaskButtons(List<ZCButton> taskButtons) {
        for (int i=0; i<taskButtons.size(); i++) {
            ZCButton zcButton = taskButtons.get(i);
            if(!this.taskButtons.contains(zcButton)) {
                this.taskButtons.add(zcButton);
            }
        }
    }

    /**
     * Returns the live button list, so changes made by the caller alter this rule.
     */
    public List<ZCButton> getTaskButtons(){
        return taskButtons;
    }


}
