package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateListEvent {

    void setTemplates( AccountTemplate[] templates );

}
