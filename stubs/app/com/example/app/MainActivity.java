// Stands in for the user's app's own code: the class folder that the transform passes through.
package com.example.app;

public class MainActivity {
}
