/*
 * Holds one customer read from a JSON entry: id, name, arrival, order, starting patience and three
 * acceptance ranges under potionAcceptanceRanges. Each update call subtracts elapsed time from
 * patience, and hasLeft turns true once patience reaches zero or below. initialPatience keeps the
 * starting value so callers can compare against it. Indicator position and speed are only stored
 * for callers to read and write.
 */
package io.github.cydera.Customer;

import com.badlogic.gdx.utils.JsonValue;

public class CustomerModel{
    private float patience;
    private float initialPatience;
    private float arrival;
    private boolean fulfilled;
    public String order;
    public int id;
    public String name;
    private boolean seen;
    private int a1acceptanceRange; //Attributes
    private int a2acceptanceRange;
    private int a3acceptanceRange;
    private float customerIndicatorX = 0f;
    private float indicatorSpeed = 0f;

    public float getCustomerIndicatorX(){
        return customerIndicatorX;
    }
    public float getIndicatorSpeed(){
        return indicatorSpeed;
    }
    public void setIndicatorSpeed(float indicatorSpeed){
        this.indicatorSpeed=indicatorSpeed;
    }
    public void setCustomerIndicatorX(float customerIndicatorX){
        this.customerIndicatorX=customerIndicatorX;
    }
    public float getTimeLeft(){
        return patience;
    }
    public float getInitialPatience(){
        return initialPatience;
    }
    public float getArrival(){
        return arrival;
    }
    public boolean isFulfilled(){
        return fulfilled;
    }
    public String getOrder(){
        return order;
    }
    public int getId() {
        return id;
    }
    public boolean getSeen(){
        return this.seen;
    }
    public void setSeen(boolean b) {
        this.seen = b;
    }
    /**
     * Maps attribute numbers 1, 2 and 3 to atr1, atr2 and atr3; any other number, such as 0 or 4,
     * gives -1.
     */
    public int getAttribute(int attribute) {
        if (attribute == 1) {
            return a1acceptanceRange;
        } else if(attribute == 2) {
            return a2acceptanceRange;
        } else if(attribute == 3) {
            return a3acceptanceRange;
        }
        return -1;
    }
    public CustomerModel(JsonValue dialogueJSON){
        this.id = dialogueJSON.getInt("id");
        this.name = dialogueJSON.getString("name");
        // arrival and patience are read as whole numbers and widened to float, so a JSON patience
        // of 30 counts down from 30.0.
        this.arrival = dialogueJSON.getInt("arrival");
        this.order = dialogueJSON.getString("order");
        this.patience = dialogueJSON.getInt("patience");
        this.initialPatience = this.patience;
        // Only the customer with id 0 starts out already seen.
        if(this.id == 0){
            this.seen = true;
        }
        else{
            this.seen = false;
        }
        this.a1acceptanceRange = dialogueJSON.get("potionAcceptanceRanges").getInt("atr1");
        this.a2acceptanceRange = dialogueJSON.get("potionAcceptanceRanges").getInt("atr2");
        this.a3acceptanceRange = dialogueJSON.get("potionAcceptanceRanges").getInt("atr3");
    }
    public void update(float dt){
        patience-=dt;
    }
    public boolean hasLeft(){
        return patience <= 0;
    }
}
