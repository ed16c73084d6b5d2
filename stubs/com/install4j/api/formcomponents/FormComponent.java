// Stand-in for the install4j runtime's form component, handed in by the installer host.
package com.install4j.api.formcomponents;

public interface FormComponent {
}
