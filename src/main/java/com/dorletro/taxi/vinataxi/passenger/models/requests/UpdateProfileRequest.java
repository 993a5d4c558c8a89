/*
 * Holds phone, name and email for a profile update, fixed at construction. Unlike the other
 * requests here it has getters, so the sent values can be read back from the request.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class UpdateProfileRequest {
    public UpdateProfileRequest(String phone, String name, String email) {
        this.phone = phone;
        this.name = name;
        this.email = email;
    }

    private String phone;
    private String name;
    private String email;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
