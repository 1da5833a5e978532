package com.zenrorel.transport_dk.service;

/**
 * Which modes a departure board request asks for: Train covers trains and metro, Bus covers buses.
 */
public enum DepartureType {
    Train, Bus
}
